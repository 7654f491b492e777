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
import com.mivebex.attendance.client.EmployeeItem;
import com.mivebex.attendance.client.GroupUserItem;
import com.mivebex.attendance.parser.DisplayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Member grid: one cell per DisplayItem, showing an avatar and the member's name. The data is an
 * EmployeeItem (chosen colleagues) or a GroupUserItem (group members, friends); an item without
 * data is the "add member" cell.
 */
public class UserEventAdapter extends BaseAdapter {
	private List<DisplayItem> mList;
	private LayoutInflater mInflater;

	public UserEventAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list, so the grid shows the caller's later changes on the next refresh.
	 */
	public void setList(List<DisplayItem> list) {
		mList = list;
		notifyDataSetChanged();
	}

	/**
	 * Appends one cell to the shown list.
	 */
	public void addItem(DisplayItem item) {
		if (mList == null) {
			mList = new ArrayList<DisplayItem>();
		}
		mList.add(item);
		notifyDataSetChanged();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_user_event, parent, false);
			holder = new ViewHolder();
			holder.iv_category_logo = (ImageView) convertView.findViewById(R.id.iv_category_logo);
			holder.tv_category_name = (TextView) convertView.findViewById(R.id.tv_category_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Object data = getItem(position).getData();
		if (data == null) {
			//添加成员按钮
			holder.iv_category_logo.setImageResource(R.drawable.icon_add_member);
			holder.tv_category_name.setText("添加成员");
		} else {
			holder.iv_category_logo.setImageResource(R.drawable.default_avatar);
			holder.tv_category_name.setText(getName(data));
		}
		return convertView;
	}

	/**
	 * A colleague's employee name; a group member's employee name, or the user name when it has
	 * none (friends outside the company).
	 */
	private String getName(Object data) {
		if (data instanceof EmployeeItem) {
			return ((EmployeeItem) data).getEmployeeName();
		}
		GroupUserItem user = (GroupUserItem) data;
		String name = user.getEmployeeName();
		if (TextUtils.isEmpty(name) || name.equals("null")) {
			name = user.getUserName();
		}
		return name;
	}

	private static class ViewHolder {
		ImageView iv_category_logo;
		TextView tv_category_name;
	}
}
