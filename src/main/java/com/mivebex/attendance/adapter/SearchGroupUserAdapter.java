/*
 * List adapter for picking employees when creating a work group. The fragment owns the membership
 * state. Each bind asks it whether the employee is a member and draws the selected or unselected
 * icon to match. A tap on the icon adds or removes the employee through the fragment and then
 * refreshes the list, so the icon is redrawn from the fragment's updated state.
 */
package com.mivebex.attendance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivebex.attendance.R;
import com.mivebex.attendance.adapter.holder.AddWorkGroupMemberHolder;
import com.mivebex.attendance.client.EmployeeItem;
import com.mivebex.attendance.fragment.CreateWorkGroupFragment;

import custom.android.util.Config;

import java.util.List;

/**
 * 创建工作组时显示的列表
 *
 */
public class SearchGroupUserAdapter extends BaseAdapter {
    private List<EmployeeItem> mListData;
    private LayoutInflater mInflater;
    private int type;
    private CreateWorkGroupFragment fragment;

    public SearchGroupUserAdapter(Context c,CreateWorkGroupFragment fragment) {
        mInflater = LayoutInflater.from(c);
        this.fragment=fragment;
        
        
    }
    
	/**
	 * When no list is held, the given list itself is adopted; later calls append into that same
	 * object.
	 */
	public void addList(List<EmployeeItem> list) {
		if (mListData == null) {
			mListData = list;
		} else {
			mListData.addAll(list);
		}
		notifyDataSetChanged();
	}

	public void setList(List<EmployeeItem> list) {
		mListData = list;
		notifyDataSetChanged();
	}

    @Override
    public int getCount() {
        return mListData != null ? mListData.size() : 0;
    }

    @Override
    public EmployeeItem getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	AddWorkGroupMemberHolder holder;
    	final boolean checked;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_add_workgroup, parent, false);

            holder = new AddWorkGroupMemberHolder();
            holder.tv_workgroup_name = (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.tv_select=(TextView) convertView.findViewById(R.id.cb_user_select);
            convertView.setTag(holder);
        } else {
            holder = (AddWorkGroupMemberHolder) convertView.getTag();
        }
        // Reset to unselected first, since a recycled row may still carry the previous employee's
        // selected icon and tag.
        holder.tv_select.setBackgroundResource(R.drawable.unselected);
        holder.tv_select.setTag(false);
        final EmployeeItem item=getItem(position);
        
		// Captured once per bind. The listener below toggles according to this value, and the
		// notifyDataSetChanged that follows rebinds the row so the next tap sees the new
		// membership.
		checked= fragment.isGroupMember(item);
		Config.e("是否是群成员===="+checked);
		holder.tv_workgroup_name.setText(item.getEmployeeName());
		
		if(checked){
			holder.tv_select.setBackgroundResource(R.drawable.selected);
			holder.tv_select.setTag(true);
		}
		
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

   

   
}
