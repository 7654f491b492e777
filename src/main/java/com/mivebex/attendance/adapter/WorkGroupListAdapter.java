/*
 * Shows the user's created and joined groups as a sectioned list, with a header row per section
 * and a name row per group. setList rebuilds two parallel lists that share indexes: titles and
 * sections. Section i is therefore headed by mTitles.get(i). Item rows reuse the work group row
 * layout with its join control hidden.
 */
package com.mivebex.attendance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivebex.attendance.R;
import com.mivebex.attendance.client.WorkGroup;
import com.mivebex.attendance.widget.SectionedBaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's groups in two sections: the groups they created and the groups they joined. A
 * section without groups is left out.
 */
public class WorkGroupListAdapter extends SectionedBaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Parallel to mSections: entry i is the header of section i.
	 */
	private List<String> mTitles = new ArrayList<String>();
	private List<List<WorkGroup>> mSections = new ArrayList<List<WorkGroup>>();

	public WorkGroupListAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
	}

	/**
	 * Either list may be null (the parser leaves an empty array null).
	 */
	public void setList(List<WorkGroup> createGroups, List<WorkGroup> attendGroups) {
		// Both lists are cleared together so their indexes stay aligned.
		mTitles.clear();
		mSections.clear();
		// Empty sections are left out. For example, no created groups and 4 joined ones gives a
		// single section, index 0, titled 我加入的群组.
		if (createGroups != null && createGroups.size() > 0) {
			mTitles.add("我创建的群组");
			mSections.add(createGroups);
		}
		if (attendGroups != null && attendGroups.size() > 0) {
			mTitles.add("我加入的群组");
			mSections.add(attendGroups);
		}
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int section, int position) {
		return mSections.get(section).get(position);
	}

	@Override
	public long getItemId(int section, int position) {
		return position;
	}

	@Override
	public int getSectionCount() {
		return mSections.size();
	}

	@Override
	public int getCountForSection(int section) {
		return mSections.get(section).size();
	}

	@Override
	public View getItemView(int section, int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_work_group, parent, false);
			// The join button belongs to the public group list only.
			convertView.findViewById(R.id.tv_add).setVisibility(View.GONE);
		}
		// Views are looked up on each bind rather than kept in a holder.
		WorkGroup group = (WorkGroup) getItem(section, position);
		((TextView) convertView.findViewById(R.id.tv_workgroup)).setText(group.getGroupName());
		return convertView;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Header rows are reused across sections; only the title text changes.
			convertView = mInflater.inflate(R.layout.group_header_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.groupTextItem)).setText(mTitles.get(section));
		return convertView;
	}
}
