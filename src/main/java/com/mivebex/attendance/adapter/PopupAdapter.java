/*
 * List adapter for a popup of employee names, where tapping a name opens a colleague detail
 * screen. Data arrives through updateListView, and rows reuse a holder stored in the view tag.
 * Each bind installs a click listener tied to that row's employee, which starts SubTitleActivity
 * with the colleague fragment, a title, and the employee's name and key as extras.
 */
package com.mivebex.attendance.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivebex.attendance.R;
import com.mivebex.attendance.app.SubTitleActivity;
import com.mivebex.attendance.client.EmployeeItem;
import com.mivebex.attendance.fragment.ColleagueFragment;

import java.util.ArrayList;
import java.util.List;

public class PopupAdapter extends BaseAdapter {
    private ArrayList<EmployeeItem> mListData;
    private LayoutInflater mInflater;
    private Context mContext;

    public PopupAdapter(Context c) {
        // Starts with an empty list so the adapter reports zero rows before any update.
        mListData = new ArrayList<EmployeeItem>();
        mContext = c;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mListData != null ? mListData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mListData != null ? mListData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
        if (convertView == null) {
        	// 用来装载你的Item组件，方便取用~~
            SearchHolder holder = new SearchHolder();
        	
        	// 获取你的自定义布局
            convertView = mInflater.inflate(R.layout.item_address_popup, parent, false);

            holder.tv_employee = (TextView)convertView.findViewById(R.id.emp_name);
            // 将holder绑到View中
            convertView.setTag(holder);

        }
        // Read back from the tag on every call, whether the view was just inflated or recycled.
        SearchHolder holder = (SearchHolder)convertView.getTag();
        
        final EmployeeItem item=mListData.get(position);
        
        holder.tv_employee.setText(item.getEmployeeName());

        
        // A new listener is set on each bind, since a recycled row must open the employee it now
        // shows, not the one it showed before.
        holder.tv_employee.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showAddressBookDetails(item.getEmployeeName(),item.getEmployeeKey());
				
			}
		});
        return convertView;

    }
    private void showAddressBookDetails(String empname,String empkey) {
		Intent intent = new Intent(mContext, SubTitleActivity.class);
		// The activity is handed the fragment class name and title through these extras, along
		// with the employee fields below.
		intent.putExtra("key_fragment_type", ColleagueFragment.class.getName());
        intent.putExtra("key_title", "同事信息");
        intent.putExtra("EmployeeName", empname);
        intent.putExtra("EmployeeKey", empkey);
		mContext.startActivity(intent);
		
	}

    /**
     * 更新数据源
     * @param list
     */
	public void updateListView(List<EmployeeItem> list) {
		 // A null list is ignored and the current rows stay. Otherwise the adapter keeps the given
		 // list object itself, which must be an ArrayList or the cast throws ClassCastException.
		 if (list != null) {
			mListData=(ArrayList<EmployeeItem>) list;
			notifyDataSetChanged();
		}
		
	}
	
    public class SearchHolder {
        public TextView tv_employee;

    }
	
}
