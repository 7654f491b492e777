/*
 * Feeds an expandable list of attendance categories. Each group is a SignCategory, and its
 * children are the StaffItems in the child list at the same index. The type given at construction
 * chooses how a child row is filled. setList swaps both lists together, then collapses every group
 * of the list view, which is the only reason the adapter holds the ExpandableListView. Group and
 * child rows are recycled through holders kept in the view tag.
 */
package com.mivebex.attendance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivebex.attendance.R;
import com.mivebex.attendance.client.SignCategory;
import com.mivebex.attendance.client.StaffItem;

import java.util.List;

/**
 * 部门人员考勤：分组为签到类别（迟到、早退……），子项为该类别的人员。
 * Group i shows child list i. By day (type 0) a person shows the shift and the sign-in and
 * sign-out times; by month (type 1) the number of times.
 */
public class StaffListAdapter extends BaseExpandableListAdapter {
	/**
	 * Any other type value is drawn as a day view.
	 */
	private static final int TYPE_MONTH = 1;

	private LayoutInflater mInflater;
	private ExpandableListView mListView;
	/**
	 * Fixed for the adapter's life, and the data must match it, since month rows read only getNum.
	 */
	private int type;
	private List<SignCategory> mGroupList;
	private List<List<StaffItem>> mChildList;

	public StaffListAdapter(Context context, ExpandableListView listView, int type) {
		this.mInflater = LayoutInflater.from(context);
		this.mListView = listView;
		this.type = type;
	}

	/**
	 * New categories start collapsed, so no group stays open on another category's people.
	 */
	public void setList(List<SignCategory> groupList, List<List<StaffItem>> childList) {
		// The two lists pair by index, so childList.get(i) must hold the people of
		// groupList.get(i).
		this.mGroupList = groupList;
		this.mChildList = childList;
		notifyDataSetChanged();
		// Runs after notifyDataSetChanged, so it uses the new group count. For example, 5 new
		// categories collapse groups 0 to 4.
		for (int i = 0; i < getGroupCount(); i++) {
			mListView.collapseGroup(i);
		}
	}

	@Override
	public int getGroupCount() {
		return mGroupList == null ? 0 : mGroupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A missing, short or null child list counts as no children, so a category can show with
		// nothing under it. For example, 3 groups with only 2 child lists gives group 2 zero
		// children.
		if (mChildList == null || groupPosition >= mChildList.size() || mChildList.get(groupPosition) == null) {
			return 0;
		}
		return mChildList.get(groupPosition).size();
	}

	@Override
	public SignCategory getGroup(int groupPosition) {
		return mGroupList.get(groupPosition);
	}

	/**
	 * Alias of getGroup.
	 */
	public SignCategory getGroupItem(int groupPosition) {
		return getGroup(groupPosition);
	}

	@Override
	public StaffItem getChild(int groupPosition, int childPosition) {
		return mChildList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions that are unique only within a group, which hasStableIds returning
		// false allows.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_catalog_group, parent, false);
			holder = new GroupHolder();
			holder.iv_category_image = (ImageView) convertView.findViewById(R.id.iv_category_image);
			holder.tv_category = (TextView) convertView.findViewById(R.id.tv_category);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		SignCategory category = getGroup(groupPosition);
		// The category supplies a drawable resource id for its icon.
		holder.iv_category_image.setImageResource(category.getImage());
		holder.tv_category.setText(category.getName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ChildHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_catalog_child, parent, false);
			holder = new ChildHolder();
			holder.tv_personal_name = (TextView) convertView.findViewById(R.id.tv_personal_name);
			holder.tv_timeclass_name = (TextView) convertView.findViewById(R.id.tv_timeclass_name);
			holder.tv_personal_signin = (TextView) convertView.findViewById(R.id.tv_personal_signin);
			holder.tv_personal_signout = (TextView) convertView.findViewById(R.id.tv_personal_signout);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		StaffItem item = getChild(groupPosition, childPosition);
		holder.tv_personal_name.setText(item.getEmployeeName());
		if (type == TYPE_MONTH) {
			// 按月：显示次数
			holder.tv_timeclass_name.setVisibility(View.GONE);
			// Month rows reuse the sign-in field for the count, so 3 shows as "3次", and they hide
			// the other two fields.
			holder.tv_personal_signin.setText(item.getNum() + "次");
			holder.tv_personal_signout.setVisibility(View.GONE);
		} else {
			// 按日：显示班次及签到、签退时间
			holder.tv_timeclass_name.setVisibility(View.VISIBLE);
			holder.tv_timeclass_name.setText(item.getWorkTimeName());
			holder.tv_personal_signin.setText(item.getBeginClock());
			holder.tv_personal_signout.setVisibility(View.VISIBLE);
			holder.tv_personal_signout.setText(item.getEndClock());
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Views of a category row, cached in the row's tag.
	 */
	private static class GroupHolder {
		ImageView iv_category_image;
		TextView tv_category;
	}

	/**
	 * Views of a person row, cached in the row's tag. Month rows use only the name and sign-in
	 * fields.
	 */
	private static class ChildHolder {
		TextView tv_personal_name;
		TextView tv_timeclass_name;
		TextView tv_personal_signin;
		TextView tv_personal_signout;
	}
}
