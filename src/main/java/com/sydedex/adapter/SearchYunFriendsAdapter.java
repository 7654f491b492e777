/*
 * Lists friends for group creation: each row shows a friend's name and a select mark, with the
 * mark's state asked of the fragment on every bind. Tapping the mark adds or removes the friend
 * through the fragment, then redraws the rows. The fragment holds the selection; the adapter keeps
 * only the list.
 */
package com.sydedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydedex.adapter.holder.AddQunGroupMemberHolder;
import com.sydedex.client.YunFriendsItem;
import com.sydedex.fragment.CreateGroupFragment;
import com.mivebex.attendance.R;

import custom.android.util.Config;

import java.util.List;

/**
 * 创建群时搜索出的好友列表; each row shows whether the friend is chosen.
 */
public class SearchYunFriendsAdapter extends BaseAdapter {
	/**
	 * Null until setList is called (it may be given null), and held by reference.
	 */
	protected List<YunFriendsItem> mListData;
	private LayoutInflater mInflater;
	private CreateGroupFragment fragment;

	public SearchYunFriendsAdapter(Context c, CreateGroupFragment fragment) {
		mInflater = LayoutInflater.from(c);
		this.fragment = fragment;
	}

	public void setList(List<YunFriendsItem> list) {
		mListData = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mListData != null ? mListData.size() : 0;
	}

	@Override
	public YunFriendsItem getItem(int position) {
		// Called only for positions below getCount, which is 0 while mListData is null.
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AddQunGroupMemberHolder holder;
		final boolean checked;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_qun_yunfriends_child, parent, false);

			holder = new AddQunGroupMemberHolder();
			holder.tv_qun_yunfriends = (TextView) convertView.findViewById(R.id.tv_qun_yunfriends);
			holder.cb_qun_user_select = (TextView) convertView.findViewById(R.id.cb_qun_user_select);
			convertView.setTag(holder);
		} else {
			holder = (AddQunGroupMemberHolder) convertView.getTag();
		}
		// Reset first: a recycled row may still carry the previous friend's selected background
		// and true tag.
		holder.cb_qun_user_select.setBackgroundResource(R.drawable.unselected);
		// The tag mirrors the shown state as a Boolean; the fragment's row click reads it.
		holder.cb_qun_user_select.setTag(false);
		final YunFriendsItem item = getItem(position);

		// Captured at bind time. The listener below toggles from this value, so a tap reverses
		// whatever the row showed when drawn.
		checked = fragment.isQunGroupMember(item);
		Config.e("是否是群成员====" + checked);
		holder.tv_qun_yunfriends.setText(item.getUserName());

		if (checked) {
			holder.cb_qun_user_select.setBackgroundResource(R.drawable.selected);
			holder.cb_qun_user_select.setTag(true);
		}

		holder.cb_qun_user_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checked) {
					fragment.removeMemoryList(item);
				} else {
					fragment.addMemoryList(item);
				}
				// Redraws the rows so getView asks the fragment again and the mark follows the new
				// membership.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
