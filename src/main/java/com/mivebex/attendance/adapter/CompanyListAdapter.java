package com.mivebex.attendance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivebex.attendance.R;
import com.mivebex.attendance.adapter.holder.BasicHolder;
import com.mivebex.attendance.adapter.holder.DepartRecordHolder;
import com.mivebex.attendance.adapter.holder.RecordHolder;
import com.mivebex.attendance.client.RecordItem;
import com.mivebex.attendance.parser.DisplayItem;

import java.util.List;

/**
 * Shows attendance records as one flat list mixing four row kinds: company totals and department
 * totals, each in a historical and a today variant. Each DisplayItem's type picks the layout and
 * also the DataAdapterUtil binder that fills the holder with the RecordItem it carries. getView
 * inflates a layout and attaches a holder only when no recycled view is passed in, then reads the
 * holder back from the view tag. Recycling therefore relies on the type code so that a reused view
 * carries a matching holder.
 */
public class CompanyListAdapter extends BaseAdapter {
	
	private List<DisplayItem> mList;
	private LayoutInflater mInflater;
	
	/**
	 * Type codes returned by getItemViewType; they must stay within 0..3 because getViewTypeCount
	 * reports 4 and the list keeps one recycle pool per value.
	 */
	public static final int DISPLAY_COMPANY = 0;
	public static final int DISPLAY_DEPARTMENT = 1;
	public static final int DISPLAY_COMPANY_TODAY = 2;
	public static final int DISPLAY_DEPARTMENT_TODAY = 3;

	public CompanyListAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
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
		return getItem(position).getType();
	}

	@Override
	public int getViewTypeCount() {
		// one per DISPLAY_ type, so a recycled row is only reused for a row of its own layout
		return 4;
	}
	
	/**
	 * Replaces the list by reference; null is allowed and shows an empty list.
	 */
	public void setList(List<DisplayItem> list) {
		this.mList = list;
		notifyDataSetChanged();
	}
	
	/**
	 * The first list is adopted by reference, so appending later lists also grows the caller's
	 * list.
	 */
	public void addList(List<DisplayItem> list) {
		if (mList == null) {
			mList = list;
		} else {
			mList.addAll(list);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Drops the reference rather than emptying the list, so a list the caller still holds keeps
	 * its contents.
	 */
	public void clear() {
		if (mList != null) {
			mList = null;
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case DISPLAY_COMPANY:
			// Both company variants share one layout and the holder built by initHolder; only the
			// binder called below differs.
			case DISPLAY_COMPANY_TODAY:
				convertView = mInflater.inflate(R.layout.record_list_item_pre, parent, false);
				initHolder(convertView);
				break;
			case DISPLAY_DEPARTMENT:
				convertView = mInflater.inflate(R.layout.depart_record_list_item_pre, parent, false);
				initDepartHolder(convertView);
				break;
			// Today's department rows use their own layout, and their holder leaves tv_absent
			// null.
			case DISPLAY_DEPARTMENT_TODAY:
				convertView = mInflater.inflate(R.layout.depart_record_list_item, parent, false);
				initTodayDepartHolder(convertView);
				break;
			}
		}
		
		// The holder comes from the tag set by an init method, either just now or when this
		// recycled view was first built; a type code outside the four cases inflates nothing and
		// leaves convertView null.
		BasicHolder holder = (BasicHolder) convertView.getTag();
		
		DisplayItem item = mList.get(position);
		switch (type) {
		// Each branch casts the data to RecordItem and the holder to the class its init method
		// created, so an item's type code must match what it carries.
		case DISPLAY_COMPANY:{
			RecordItem record = (RecordItem) item.getData();
			DataAdapterUtil.setRecordTotalItem((RecordHolder) holder, record);
		}
		break;
		case DISPLAY_COMPANY_TODAY: {
			RecordItem record = (RecordItem) item.getData();
			DataAdapterUtil.setRecordTotalItemToday((RecordHolder) holder, record);
		}
		break;
		case DISPLAY_DEPARTMENT: {
			RecordItem record = (RecordItem) item.getData();
			DataAdapterUtil.setRecordDepartMentItem((DepartRecordHolder) holder, record);
		}
		break;
		case DISPLAY_DEPARTMENT_TODAY: {
			RecordItem record = (RecordItem) item.getData();
			DataAdapterUtil.setRecordDepartMentItemToday((DepartRecordHolder) holder, record);
		}
		break;
		}
		
		return convertView;
	}
	
	/**
	 * Builds the company-row holder, including the absent, unsigned and unusual layouts and the
	 * year label that department holders lack, and stores it as the view tag.
	 */
	private RecordHolder initHolder(View convertView) {
		RecordHolder holder = new RecordHolder();
		holder.lay_table = (LinearLayout) convertView.findViewById(R.id.layout_table);
		holder.layout_absent = (LinearLayout) convertView.findViewById(R.id.layout_absent);
		holder.layout_unsign = (LinearLayout) convertView.findViewById(R.id.layout_unsign);
		holder.layout_unusual = (LinearLayout) convertView.findViewById(R.id.layout_unusual);
		
		holder.tv_late = (TextView) convertView.findViewById(R.id.tv_late_num);
		holder.tv_early = (TextView) convertView.findViewById(R.id.tv_early_num);
		holder.tv_absent = (TextView) convertView.findViewById(R.id.tv_absent_num);
		holder.tv_unsign = (TextView) convertView.findViewById(R.id.tv_unsign_num);
		holder.tv_unusual = (TextView) convertView.findViewById(R.id.tv_unusual_num);
		holder.tv_normal = (TextView) convertView.findViewById(R.id.tv_normal_num);
		
		holder.tv_date_year = (TextView) convertView.findViewById(R.id.tv_record_date_year);
		holder.tv_date = (TextView) convertView.findViewById(R.id.tv_record_date);
		convertView.setTag(holder);
		return holder;
	}
	
	/**
	 * Here tv_unsign is bound to the tv_unusual_num view rather than tv_unsign_num.
	 */
	private DepartRecordHolder initDepartHolder(View convertView) {
		DepartRecordHolder holder = new DepartRecordHolder();
		holder.tv_title = (TextView) convertView.findViewById(R.id.tv_depart_name);
		
		holder.tv_late = (TextView) convertView.findViewById(R.id.tv_late_num);
		holder.tv_early = (TextView) convertView.findViewById(R.id.tv_early_num);
		holder.tv_absent = (TextView) convertView.findViewById(R.id.tv_absent_num);
		holder.tv_unsign = (TextView) convertView.findViewById(R.id.tv_unusual_num);
		holder.tv_normal = (TextView) convertView.findViewById(R.id.tv_normal_num);
		
		holder.tv_date = (TextView) convertView.findViewById(R.id.tv_record_date);
		convertView.setTag(holder);
		return holder;
	}
	
	private RecordHolder initTodayHolder(View convertView) {
		RecordHolder holder = new RecordHolder();
		
		holder.lay_table = (LinearLayout) convertView.findViewById(R.id.layout_table);
		
		holder.tv_late = (TextView) convertView.findViewById(R.id.tv_late_num);
		holder.tv_early = (TextView) convertView.findViewById(R.id.tv_early_num);
		holder.tv_unsign = (TextView) convertView.findViewById(R.id.tv_unsign_num);
		holder.tv_normal = (TextView) convertView.findViewById(R.id.tv_normal_num);
		
		holder.tv_date = (TextView) convertView.findViewById(R.id.tv_record_date);
		convertView.setTag(holder);
		return holder;
	}
	
	/**
	 * Like initDepartHolder but for the today layout: there is no absent field, and tv_unsign
	 * comes from tv_unsign_num.
	 */
	private DepartRecordHolder initTodayDepartHolder(View convertView) {
		DepartRecordHolder holder = new DepartRecordHolder();
		holder.tv_title = (TextView) convertView.findViewById(R.id.tv_depart_name);
		
		holder.tv_late = (TextView) convertView.findViewById(R.id.tv_late_num);
		holder.tv_early = (TextView) convertView.findViewById(R.id.tv_early_num);
		holder.tv_unsign = (TextView) convertView.findViewById(R.id.tv_unsign_num);
		holder.tv_normal = (TextView) convertView.findViewById(R.id.tv_normal_num);
		
		holder.tv_date = (TextView) convertView.findViewById(R.id.tv_record_date);
		convertView.setTag(holder);
		return holder;
	}
}
