/*
 * Shows a paged list of notices, each row with a title, summary, time and a picture loaded
 * asynchronously by the universal image loader. setList replaces the data and redraws. addList
 * appends a later page to the list already held and redraws. Rows are recycled through a holder
 * kept in the view tag.
 */
package com.mivebex.attendance.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivebex.attendance.R;
import com.mivebex.attendance.client.NoticeItem;
import com.mivebex.attendance.parser.DisplayItem;
import com.mivebex.attendance.request.RequestUrl;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * 公告列表：每项为 DisplayItem(1, NoticeItem)，显示图片、标题、摘要和时间。
 */
public class NoticeListAdapter extends BaseAdapter {
	private List<DisplayItem> mList;
	private LayoutInflater mInflater;

	/**
	 * A notice without a picture, or whose picture fails to load, shows the notice icon.
	 */
	private static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.resetViewBeforeLoading(true)
			.showImageForEmptyUri(R.drawable.icon_notice)
			.showImageOnFail(R.drawable.icon_notice).build();

	public NoticeListAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list, before setList or addList, counts as empty.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public DisplayItem getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Replaces the held list. A later addList appends into this same list object, so the caller's
	 * list grows too.
	 */
	public void setList(List<DisplayItem> list) {
		this.mList = list;
		notifyDataSetChanged();
	}

	/**
	 * The first list is kept as the backing list; later pages are appended into that same object.
	 */
	public void addList(List<DisplayItem> list) {
		if (mList == null) {
			mList = list;
		} else {
			mList.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_notice_child, parent, false);
			holder = new ViewHolder();
			holder.iv_notice_pic = (ImageView) convertView.findViewById(R.id.iv_notice_pic);
			holder.tv_notice_title = (TextView) convertView.findViewById(R.id.tv_notice_title);
			holder.tv_notice_content = (TextView) convertView.findViewById(R.id.tv_notice_content);
			holder.tv_notice_time = (TextView) convertView.findViewById(R.id.tv_notice_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each item's data must be a NoticeItem; the cast fails otherwise.
		NoticeItem item = (NoticeItem) getItem(position).getData();
		holder.tv_notice_title.setText(item.getInformationTitle());
		holder.tv_notice_content.setText(item.getInformationSummary());
		holder.tv_notice_time.setText(item.getLastmodTime());
		// The picture path is relative to the server, like the notice page.
		String pic = item.getInformationPicUrl();
		// An empty path, or the text "null" from the server, gives a null uri, which the options
		// turn into the notice icon. resetViewBeforeLoading clears a recycled row's old picture
		// first.
		String uri = (!TextUtils.isEmpty(pic) && !pic.equals("null")) ? RequestUrl.getImageUrl(pic) : null;
		ImageLoader.getInstance().displayImage(uri, holder.iv_notice_pic, options);
		return convertView;
	}

	private static class ViewHolder {
		ImageView iv_notice_pic;
		TextView tv_notice_title;
		TextView tv_notice_content;
		TextView tv_notice_time;
	}
}
