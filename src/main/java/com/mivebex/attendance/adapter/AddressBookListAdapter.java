/*
 * Displays an address book as a read-only sectioned list. Each AddressBookItem becomes a header
 * showing its department name, followed by one row per employee with the employee name and system
 * user name.
 */
package com.mivebex.attendance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivebex.attendance.R;
import com.mivebex.attendance.client.AddressBookItem;
import com.mivebex.attendance.client.EmployeeItem;
import com.mivebex.attendance.widget.SectionedBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class AddressBookListAdapter extends SectionedBaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<AddressBookItem> mListData;
	
	public AddressBookListAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
	}
	/**
	 * Keeps the first list by reference and appends later lists into it, so the caller's list
	 * grows too; an argument that is not an ArrayList fails the cast.
	 */
	public void addList(List<AddressBookItem> list) {
		if (mListData == null) {
			mListData = (ArrayList<AddressBookItem>) list;
		} else {
			mListData.addAll(list);
		}
		notifyDataSetChanged();
	}

	public void updateListView(List<AddressBookItem> list) {
		mListData = (ArrayList<AddressBookItem>) list;
		notifyDataSetChanged();
	}
	
	@Override
	public Object getItem(int section, int position) {
		// Null for no data or negative indices; other out-of-range indices throw from the list
		// lookup.
		if (mListData == null || section < 0 || position < 0 || position > getCount()) {
			return null;
		} else {
			List<EmployeeItem> empitem = mListData.get(section).getAbitem();
			return empitem.get(position);
		}
	}

	@Override
	public long getItemId(int section, int position) {
		return position;
	}

	@Override
	public int getSectionCount() {
		return mListData != null ? mListData.size() : 0;
	}

	@Override
	public int getCountForSection(int section) {
		List<EmployeeItem> empitem = mListData.get(section).getAbitem();
		return empitem.size();
	}

	@Override
	public View getItemView(int section, int position, View convertView,
			ViewGroup parent) {
		
		// Rows are inflated once and then reused; with no holder, both TextViews are looked up
		// again on every bind, and both are always overwritten, so no stale text remains.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.workgroup_list_item, null);
		}
		EmployeeItem employeeItem = (EmployeeItem) getItem(section, position);
		TextView textView = (TextView) convertView.findViewById(R.id.textItem);
		textView.setText(employeeItem.getEmployeeName());
		
		TextView tv_loginName = (TextView) convertView.findViewById(R.id.tv_loginName);
		tv_loginName.setText(employeeItem.getSystemUserName());
		
		return convertView;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.header_item, null);
		}
		AddressBookItem addressBookItem = mListData
				.get(section);
		((TextView) convertView.findViewById(R.id.textItem)).setText(addressBookItem
				.getDeptName());
		return convertView;
	}

}
