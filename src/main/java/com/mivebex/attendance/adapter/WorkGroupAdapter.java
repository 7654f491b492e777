/*
 * Lists work groups by name for the join screen. The list type given at construction decides
 * whether rows have a join control. Only public lists show it, and for a group not yet joined it
 * is enabled with a listener that passes the group id to the fragment's addGroup. Rows are
 * recycled through a holder kept in the view tag.
 */
package com.mivebex.attendance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivebex.attendance.R;
import com.mivebex.attendance.client.WorkGroup;
import com.mivebex.attendance.fragment.AttendWorkGroupFragment;
import com.mivebex.attendance.parser.WorkGroupListParser;

import java.util.List;

/**
 * 加入工作组时显示的列表
 * A public group (type WorkGroupListParser.WORKGROUP_PUBLIC) has a join button that asks the
 * fragment to join it; a group already joined shows "已加入" instead.
 */
public class WorkGroupAdapter extends BaseAdapter {
	private List<WorkGroup> mListData;
	private LayoutInflater mInflater;
	/**
	 * Compared with WorkGroupListParser.WORKGROUP_PUBLIC and fixed for the adapter's life.
	 */
	private int type;
	private AttendWorkGroupFragment fragment;

	public WorkGroupAdapter(Context context, int type, AttendWorkGroupFragment fragment) {
		this.mInflater = LayoutInflater.from(context);
		this.type = type;
		this.fragment = fragment;
	}

	public void setList(List<WorkGroup> list) {
		mListData = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mListData != null ? mListData.size() : 0;
	}

	@Override
	public WorkGroup getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_work_group, parent, false);
			holder = new ViewHolder();
			holder.tv_workgroup = (TextView) convertView.findViewById(R.id.tv_workgroup);
			holder.tv_add = (TextView) convertView.findViewById(R.id.tv_add);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final WorkGroup group = getItem(position);
		holder.tv_workgroup.setText(group.getGroupName());
		// Non-public lists hide the control and return before any listener is set.
		if (type != WorkGroupListParser.WORKGROUP_PUBLIC) {
			holder.tv_add.setVisibility(View.GONE);
			return convertView;
		}
		holder.tv_add.setVisibility(View.VISIBLE);
		// Joined groups get a disabled control with the listener removed, because a recycled row
		// may still carry the listener of an unjoined group.
		if (group.getIsJoin()) {
			holder.tv_add.setText("已加入");
			holder.tv_add.setEnabled(false);
			holder.tv_add.setOnClickListener(null);
		} else {
			holder.tv_add.setText("加入");
			holder.tv_add.setEnabled(true);
			/**
			 * 加入工作组按钮
			 */
			holder.tv_add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// group is final, so the click uses the group of this bind. The adapter does
					// not mark the group joined itself; the row changes only after setList is
					// called with updated data.
					fragment.addGroup(group.getGroupId());
				}
			});
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView tv_workgroup;
		TextView tv_add;
	}
}
