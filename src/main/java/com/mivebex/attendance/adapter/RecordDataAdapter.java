/*
 * List adapter for a person's attendance record, with one row per work day. Callers fill it with
 * setList, addList or clear, and each DisplayItem carries a type and a WorkDataItem. getView
 * inflates the same two-part layout for every type. It then binds either only the first sign
 * record, hiding the second part, or the first two records as morning and afternoon. The holder is
 * kept in the row's tag, so recycled rows are rebound by these same setters.
 */
package com.mivebex.attendance.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivebex.attendance.R;
import com.mivebex.attendance.adapter.holder.BasicHolder;
import com.mivebex.attendance.app.AttendanceApp;
import com.mivebex.attendance.client.SignRecordData.RecordItem;
import com.mivebex.attendance.client.SignRecordData.WorkDataItem;
import com.mivebex.attendance.parser.DisplayItem;
import com.mivebex.attendance.utils.AppUtils;

import custom.android.util.Config;

import java.util.List;

public class RecordDataAdapter extends BaseAdapter {
	private List<DisplayItem> mList;
	private int type;
	/**
	 * Set only when the session check in the constructor passes; otherwise it stays null.
	 */
	private String ownerUser;
	private Context mContext;
	private LayoutInflater mInflater;

	/**
	 * Type codes returned by DisplayItem.getType and switched on by getItemViewType and getView.
	 */
	public static final int DISPLAY_NONE = 0; // 旷工
	public static final int DISPLAY_SINGLE = 1;// 一个
	public static final int DISPLAY_MORE = 2;// 多个

	public RecordDataAdapter(Context context) {
		Config.e("进入构造函数中======");
		mContext=context;
		mInflater = LayoutInflater.from(context);
		if(AttendanceApp.isSessionValid(context, true)){
			ownerUser = AttendanceApp.getCurrentUser().getName();
		}   	
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public DisplayItem getItem(int position) {
		// Expects a non-null list; getView only calls it for positions below getCount.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).getType();
	}

	public void setList(List<DisplayItem> list) {
		mList = list;
		notifyDataSetChanged();
	}

	/**
	 * When no list is held yet, the given list is adopted as is, so later addList calls append
	 * into the caller's own list object.
	 */
	public void addList(List<DisplayItem> list) {
		if (mList == null) {
			mList = list;
		} else {
			mList.addAll(list);
		}
		notifyDataSetChanged();
	}

	public void clear() {
		// Dropping the list makes getCount return 0, which empties the view.
		mList = null;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//得到填充数据的种类，对应于下列的布局
    	int type = getItemViewType(position);
    	Config.e("得到填充数据的种类为===="+type);
    	// All three types share the personal_record_more layout and MoreViewHolder, so a view
    	// recycled from any type can be rebound as any other.
    	if(convertView == null){
    		switch (type) {
			case DISPLAY_NONE:
			case DISPLAY_SINGLE:
			case DISPLAY_MORE:
				convertView=mInflater.inflate(R.layout.personal_record_more, null);
				initMoreHolder(convertView);
				break;
			}
    	}
    	
    	// The cast holds because every inflate above stores a MoreViewHolder, a BasicHolder
    	// subclass.
    	BasicHolder holder=(BasicHolder) convertView.getTag();
    	DisplayItem item = getItem(position);
    	
    	switch (type) {
		// Absent days and single-record days both show just the first record.
		case DISPLAY_NONE:
		case DISPLAY_SINGLE:
			WorkDataItem workDataSingleItem=(WorkDataItem)item.getData();
			setSingleItem((MoreViewHolder)holder,workDataSingleItem);
			break;
			
		case DISPLAY_MORE://一天两次签到
			WorkDataItem workDataItem=(WorkDataItem)item.getData();
			if (holder instanceof MoreViewHolder) {
				setMoreItem((MoreViewHolder)holder,workDataItem);
			}
			break;
    	}
		
    	return  convertView;
	}

	/**
	 * 单次签到的holder
	 * @param convertView
	 * @return
	 */
	private SingleViewHolder initSingleHolder(View convertView){
		SingleViewHolder holder=new SingleViewHolder();
		holder.single_sign_date=(TextView) convertView.findViewById(R.id.single_sign_date);
		holder.single_signin_time=(TextView) convertView.findViewById(R.id.single_signin_time);
		holder.single_signout_time=(TextView) convertView.findViewById(R.id.single_signout_time);
		holder.single_sign_state=(TextView) convertView.findViewById(R.id.single_sign_state);
		
		convertView.setTag(holder);
		return holder;
	}
	private MoreViewHolder initMoreHolder(View convertView){
		MoreViewHolder holder=new MoreViewHolder();
		holder.more_sign_date=(TextView) convertView.findViewById(R.id.more_sign_date);
		
		holder.more_am_signin_time=(TextView) convertView.findViewById(R.id.more_am_signin_time);
		holder.more_am_signout_time=(TextView) convertView.findViewById(R.id.more_am_signout_time);
		holder.more_am_sign_state=(TextView) convertView.findViewById(R.id.more_am_sign_state);
		
		holder.more_pm_signin_time=(TextView) convertView.findViewById(R.id.more_pm_signin_time);
		holder.more_pm_signout_time=(TextView) convertView.findViewById(R.id.more_pm_signout_time);
		holder.more_pm_sign_state=(TextView) convertView.findViewById(R.id.more_pm_sign_state);
		
		holder.lay_more_second=(LinearLayout) convertView.findViewById(R.id.lay_more_second);
		
		convertView.setTag(holder);
		return holder;
	}
	
	private void setSingleItem(MoreViewHolder holder,WorkDataItem workDataItem) {
		// The record list must hold at least one entry; a null first entry leaves the recycled
		// row's old texts in place.
		RecordItem recordItem =workDataItem.getList().get(0);
		if(recordItem!=null){
			String date=workDataItem.getWorkDate();
			if(!TextUtils.isEmpty(date)){
				// The work date gets a fixed " 14:00:00" time, goes through
				// AppUtils.getStringToDate, and the result is passed as a decimal string to the
				// month-day formatter; an empty date is shown as is.
				date=AppUtils.getDateTosimpleDateFormat_MM_DD(Long.toString(AppUtils.getStringToDate(date+" "+"14:00:00")));
			}
			String beginClock=recordItem.getBeginClock();//上班时间
			String endClock=recordItem.getEndClock();
			String flag=recordItem.getFlag();
			
			holder.more_sign_date.setText(date);
			
			holder.more_am_signin_time.setText(beginClock);
			holder.more_am_signout_time.setText(endClock);
			holder.more_am_sign_state.setText(flag);
			
			// Hides the afternoon part, which a recycled two-record row may have left visible.
			holder.lay_more_second.setVisibility(View.GONE);
		}
	}

	
	/**考勤签到
	 * 
	 * @param holder
	 * @param workDataItem
	 */
	private void setMoreItem(MoreViewHolder holder,WorkDataItem workDataItem) {
		// Starting from null means a missing or empty record list clears every text on the row
		// instead of leaving old values.
		String date=null;
		
		String morningBeginClock=null;
		String morningEndClock=null;
		String morningFlag=null;
		
		String afternoonBeginClock=null;
		String afternoonEndClock=null;
		String afternoonFlag=null;
		
		List<RecordItem> moreItems = workDataItem.getList();
		
		// A non-empty list must hold at least two records, since the second one is read without a
		// size check.
		if(moreItems!=null&&moreItems.size()>0){
			RecordItem recordItem = moreItems.get(0);
			date=workDataItem.getWorkDate();
			if(!TextUtils.isEmpty(date)){
				date=AppUtils.getDateTosimpleDateFormat_MM_DD(Long.toString(AppUtils.getStringToDate(date+" "+"14:00:00")));
			}
			
			morningBeginClock=recordItem.getBeginClock();//上班时间
			morningEndClock=recordItem.getEndClock();
			morningFlag=recordItem.getFlag();
			
			recordItem = moreItems.get(1);
			afternoonBeginClock=recordItem.getBeginClock();
			afternoonEndClock=recordItem.getEndClock();
			afternoonFlag=recordItem.getFlag();
		}
		
		holder.more_sign_date.setText(date);
		
		// Shown again because a row reused from a single-record day may have it hidden.
		holder.lay_more_second.setVisibility(View.VISIBLE);
		
		holder.more_am_signin_time.setText(morningBeginClock);
		holder.more_am_signout_time.setText(morningEndClock);
		holder.more_am_sign_state.setText(morningFlag);
		
		holder.more_pm_signin_time.setText(afternoonBeginClock);
		holder.more_pm_signout_time.setText(afternoonEndClock);
		holder.more_pm_sign_state.setText(afternoonFlag);
		
	}

	private static class SingleViewHolder extends BasicHolder{
		TextView single_sign_date;
		TextView single_signin_time;
		TextView single_signout_time;
		TextView single_sign_state;
	}
	private static class MoreViewHolder extends BasicHolder{
		TextView more_sign_date;//日(如：22日)
		
		TextView more_am_signin_time;//上班打卡 时间
		TextView more_am_signout_time;//下班打卡时间
		TextView more_am_sign_state;//打卡状态，迟到、早退等状态
		
		TextView more_pm_signin_time;//上班打卡 时间
		TextView more_pm_signout_time;//下班打卡时间
		TextView more_pm_sign_state;//打卡状态，迟到、早退等状态
		
		LinearLayout lay_more_second;//多少次签到，每次签到布局
	}
	
}
