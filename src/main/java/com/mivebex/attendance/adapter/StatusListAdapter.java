/*
 * Lists one employee's work days, choosing per item between a one-shift layout and a two-shift
 * layout from the record count held in the DisplayItem type. getView inflates the layout for the
 * row's view type and stores a holder in its tag. It then fills that holder from the day's
 * StaffWorkDateItem, reading either the first record or the first two. Both holders extend
 * BasicHolder, so the tag can be read once before the switch.
 */
package com.mivebex.attendance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivebex.attendance.R;
import com.mivebex.attendance.adapter.holder.BasicHolder;
import com.mivebex.attendance.client.StaffItemData;
import com.mivebex.attendance.client.StaffWorkDateItem;
import com.mivebex.attendance.parser.DisplayItem;

import java.util.List;

/**
 * One employee's days of a status type. Each item is DisplayItem(number of records that day,
 * StaffWorkDateItem): a day of one record shows one shift, a day of two or more shows the first
 * two shifts.
 */
public class StatusListAdapter extends BaseAdapter {
	/**
	 * Set by setList and held by reference; null means an empty list.
	 */
	private List<DisplayItem> mList;
	private LayoutInflater mInflater;

	/**
	 * View types, taken from the number of records of the day.
	 */
	public static final int DISPLAY_SINGLE = 0;// 一个班次
	public static final int DISPLAY_MORE = 1;// 多个班次

	public StatusListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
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

	@Override
	public int getItemViewType(int position) {
		// A count of 2 or more picks DISPLAY_MORE, and anything else picks DISPLAY_SINGLE. For
		// example, 3 records show only the first two shifts, while a count of 0 or 1 is drawn as
		// one shift.
		return getItem(position).getType() > 1 ? DISPLAY_MORE : DISPLAY_SINGLE;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover both values getItemViewType returns, so Android only recycles a row into the
		// same layout.
		return 2;
	}

	public void setList(List<DisplayItem> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		// A recycled view already has the matching holder in its tag, because the list only reuses
		// views of the same view type.
		if (convertView == null) {
			switch (type) {
			case DISPLAY_SINGLE:
				convertView = mInflater.inflate(R.layout.item_personal_status, parent, false);
				initSingleHolder(convertView);
				break;
			case DISPLAY_MORE:
				convertView = mInflater.inflate(R.layout.item_personal_more_status, parent, false);
				initMoreHolder(convertView);
				break;
			}
		}
		// The cast to the concrete holder below follows the view type computed above.
		BasicHolder holder = (BasicHolder) convertView.getTag();
		StaffWorkDateItem item = (StaffWorkDateItem) getItem(position).getData();
		List<StaffItemData> records = item.getStaffItemDatas();
		switch (type) {
		case DISPLAY_SINGLE: {
			SingleViewHolder single = (SingleViewHolder) holder;
			single.tv_class_date.setText(item.getWorkDate());
			// The single layout reads record 0, so the day's record list needs at least one entry.
			StaffItemData data = records.get(0);
			single.tv_worktime_name.setText(data.getWorkTimeName());
			single.tv_sign_time.setText(data.getBeginClock());
			single.tv_unsign_time.setText(data.getEndClock());
		}
			break;
		case DISPLAY_MORE: {
			MoreViewHolder more = (MoreViewHolder) holder;
			StaffItemData first = records.get(0);
			// Record 1 must exist as well. The two-shift layout fills its first (am) and second
			// (pm) field ids from records 0 and 1.
			StaffItemData second = records.get(1);
			more.tv_more_class_date.setText(item.getWorkDate());
			more.tv_more_worktime_name.setText(first.getWorkTimeName());
			more.tv_more_am_sign_time.setText(first.getBeginClock());
			more.tv_more_am_unsign_time.setText(first.getEndClock());
			more.tv_more_worktime_name1.setText(second.getWorkTimeName());
			more.tv_more_pm_sign_time.setText(second.getBeginClock());
			more.tv_more_pm_unsign_time.setText(second.getEndClock());
		}
			break;
		}
		return convertView;
	}

	/**
	 * Builds the holder for a newly inflated single-shift row and leaves it in the view's tag,
	 * where getView reads it back.
	 */
	private void initSingleHolder(View convertView) {
		SingleViewHolder holder = new SingleViewHolder();
		holder.tv_class_date = (TextView) convertView.findViewById(R.id.tv_class_date);
		holder.tv_worktime_name = (TextView) convertView.findViewById(R.id.tv_worktime_name);
		holder.tv_sign_time = (TextView) convertView.findViewById(R.id.tv_sign_time);
		holder.tv_unsign_time = (TextView) convertView.findViewById(R.id.tv_unsign_time);
		convertView.setTag(holder);
	}

	/**
	 * Builds the holder for a newly inflated two-shift row and leaves it in the view's tag for
	 * getView.
	 */
	private void initMoreHolder(View convertView) {
		MoreViewHolder holder = new MoreViewHolder();
		holder.tv_more_class_date = (TextView) convertView.findViewById(R.id.tv_more_class_date);
		holder.tv_more_worktime_name = (TextView) convertView.findViewById(R.id.tv_more_worktime_name);
		holder.tv_more_worktime_name1 = (TextView) convertView.findViewById(R.id.tv_more_worktime_name1);
		holder.tv_more_am_sign_time = (TextView) convertView.findViewById(R.id.tv_more_am_sign_time);
		holder.tv_more_am_unsign_time = (TextView) convertView.findViewById(R.id.tv_more_am_unsign_time);
		holder.tv_more_pm_sign_time = (TextView) convertView.findViewById(R.id.tv_more_pm_sign_time);
		holder.tv_more_pm_unsign_time = (TextView) convertView.findViewById(R.id.tv_more_pm_unsign_time);
		convertView.setTag(holder);
	}

	/**
	 * Tag type of a one-shift row; getView casts to it only for DISPLAY_SINGLE.
	 */
	private static class SingleViewHolder extends BasicHolder {
		TextView tv_class_date;// 日期
		TextView tv_worktime_name;// 班次
		TextView tv_sign_time;// 签到时间
		TextView tv_unsign_time;// 签退时间
	}

	/**
	 * Tag type of a two-shift row; getView casts to it only for DISPLAY_MORE.
	 */
	private static class MoreViewHolder extends BasicHolder {
		TextView tv_more_class_date;// 日期
		TextView tv_more_worktime_name;// 第一个班次
		TextView tv_more_am_sign_time;
		TextView tv_more_am_unsign_time;
		TextView tv_more_worktime_name1;// 第二个班次
		TextView tv_more_pm_sign_time;
		TextView tv_more_pm_unsign_time;
	}
}
