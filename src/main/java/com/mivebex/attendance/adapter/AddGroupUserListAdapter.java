/*
 * Shows employees grouped under department headers, each row with a select toggle tied to the
 * CreateWorkGroupFragment. Each AddressBookItem is one section, and its employee list supplies
 * that section's rows. The fragment owns the membership state: the adapter only asks
 * isGroupMember, forwards add or remove calls, and then redraws. Data must arrive through addList
 * or updateListView before rows are drawn.
 */
package com.mivebex.attendance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivebex.attendance.R;
import com.mivebex.attendance.adapter.holder.AddWorkGroupMemberHolder;
import com.mivebex.attendance.client.AddressBookItem;
import com.mivebex.attendance.client.EmployeeItem;
import com.mivebex.attendance.fragment.CreateWorkGroupFragment;
import com.mivebex.attendance.widget.SectionedBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class AddGroupUserListAdapter extends SectionedBaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<AddressBookItem> mListData;
	private CreateWorkGroupFragment fragment;
	
	public AddGroupUserListAdapter(Context context, CreateWorkGroupFragment fragment) {
		this.mInflater = LayoutInflater.from(context);
		this.fragment = fragment;
	}
	/**
	 * The first list is kept by reference, not copied, so later addAll calls also change the
	 * caller's list; a List that is not an ArrayList fails the cast with ClassCastException.
	 */
	public void addList(List<AddressBookItem> list) {
		if (mListData == null) {
			mListData = (ArrayList<AddressBookItem>) list;
		} else {
			mListData.addAll(list);
		}
		notifyDataSetChanged();
	}

	/**
	 * Replaces the data outright; passing null empties the view because getSectionCount then
	 * returns 0.
	 */
	public void updateListView(List<AddressBookItem> list) {
		mListData = (ArrayList<AddressBookItem>) list;
		notifyDataSetChanged();
	}
	
	@Override
	public Object getItem(int section, int position) {
		// Returns null when no data is set or an index is negative; otherwise the section's
		// employee list is indexed directly, and an out-of-range section or position throws from
		// the list lookup.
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
		AddWorkGroupMemberHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_add_workgroup, parent, false);
			holder = new AddWorkGroupMemberHolder();
			holder.tv_workgroup_name = (TextView) convertView.findViewById(R.id.tv_user_name);
			holder.tv_select = (TextView) convertView.findViewById(R.id.cb_user_select);
			convertView.setTag(holder);
		} else {
			holder = (AddWorkGroupMemberHolder) convertView.getTag();
		}
		// Reset to unselected first, because a recycled row may still show the previous employee's
		// selection.
		holder.tv_select.setBackgroundResource(R.drawable.unselected);
		holder.tv_select.setTag(false);
		final EmployeeItem item = (EmployeeItem) getItem(section, position);
		
		// Membership is read once at bind time and captured by the click listener; after a toggle,
		// notifyDataSetChanged rebinds the row so the icon and the captured flag follow the
		// fragment's new state.
		final boolean checked = fragment.isGroupMember(item);
		holder.tv_workgroup_name.setText(item.getEmployeeName());
		if(checked){
			holder.tv_select.setBackgroundResource(R.drawable.selected);
			holder.tv_select.setTag(true);
		}
		/**
		 * 选择用户按钮
		 */
		holder.tv_select.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(checked){
					fragment.removeMemoryList(item);
				}else{
					fragment.addMemoryList(item);
				}
				notifyDataSetChanged();
				
			}
		});
		return convertView;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		LinearLayout layout = null;
		if (convertView == null) {
			layout = (LinearLayout) mInflater.inflate(R.layout.header_item, null);
		} else {
			layout = (LinearLayout) convertView;
		}
		
		AddressBookItem addressBookItem = mListData
				.get(section);
		((TextView) layout.findViewById(R.id.textItem)).setText(addressBookItem
				.getDeptName());
		return layout;
	}

}
