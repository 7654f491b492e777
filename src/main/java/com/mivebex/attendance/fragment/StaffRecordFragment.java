/*
 * Shows one department's attendance for a single day or month as an expandable list, grouped by
 * sign-in category. onCreate reads the company key, the display type and a JSON record from the
 * arguments, and takes the department key, date and name from that record. It also loads cached
 * employee and clock data. onActivityCreated attaches the adapter and listeners, sets the title,
 * then sends a network request. The listener for that request dismisses the wait dialog and fills
 * the adapter's groups and children. In monthly mode, tapping a staff row opens
 * PersonalStatusFragment inside SubTitleActivity.
 */
package com.mivebex.attendance.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.mivebex.attendance.R;
import com.mivebex.attendance.adapter.StaffListAdapter;
import com.mivebex.attendance.app.SubTitleActivity;
import com.mivebex.attendance.client.DepartStaffData;
import com.mivebex.attendance.client.RecordItem;
import com.mivebex.attendance.client.SignCategory;
import com.mivebex.attendance.client.StaffItem;
import com.mivebex.attendance.inter.OnProtocolTaskListener;
import com.mivebex.attendance.parser.BaseParser;
import com.mivebex.attendance.parser.ClockParser;
import com.mivebex.attendance.parser.DepartStaffParser;
import com.mivebex.attendance.parser.EmployeeParser;
import com.mivebex.attendance.request.HttpUtil;
import com.mivebex.attendance.request.RequestUrl;
import com.mivebex.attendance.utils.AppUtils;

import custom.android.util.Config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 部门人员考勤记录
 * @param  type  考勤记录类型（按日或按月）
 */
public class StaffRecordFragment extends Fragment {
	
	
	private View mViews;
	
	/**
	 * Built from the "key_item_json" argument; it stays null when that argument is missing or the
	 * JSON fails to parse, which leaves departmentKey, date and dapartmentTitle null as well.
	 */
	private RecordItem item;
	private StaffListAdapter adapter;
	private String companyKey, departmentKey,date,dapartmentTitle;
	
	/**
	 * Compared against CompanyRecordFragment.DISPLAY_DAY and DISPLAY_MONTH; it picks the title
	 * prefix, what a child click does, and the mode the DepartStaffParser is built with.
	 */
	private int type;
	
	/**
	 * Restored from the "employee" cache; requests and clicks take the company key from here
	 * rather than from the argument.
	 */
	private EmployeeParser emparser;
	private ClockParser clockparser;
	/**
	 * The last request sent, kept so the next requestData call can cancel it if its reply has not
	 * been delivered yet.
	 */
	private Request<BaseParser> request;
	
	private TextView tv_title,tv_name;
	
	private ExpandableListView mEListView;
	/**
	 * Parallel to mChildList: the children at index i are the staff of the group at index i, so
	 * both lists must be filled in the same order.
	 */
	private List<SignCategory> mGroupList;
	private List<List<StaffItem>> mChildList;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments every key stays null and type stays 0, which matches neither display
		// mode.
		Bundle bundle = getArguments();
		if (bundle != null) {
			companyKey = bundle.getString("key_companykey");
			type = bundle.getInt("key_type");
			String json = bundle.getString("key_item_json");
			if(json!=null){
				try {
					item = new RecordItem(type,new JSONObject(json));
					if(item!=null){
						departmentKey = item.getDeptKey();
						date = item.getWorkDay();
						dapartmentTitle= item.getDeptName();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}	
		// Both parsers are filled synchronously from their cache files before any view exists, so
		// later callbacks can read them directly.
		emparser = new EmployeeParser();
		emparser.setFileName("employee");
		emparser.parse(emparser.readCache());
		clockparser = new ClockParser();
		clockparser.setFileName("clocktime");
		clockparser.parse(clockparser.readCache());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mViews = inflater.inflate(R.layout.fragment_staff_record, container, false);
		tv_title = (TextView) mViews.findViewById(R.id.tv_depart_title);
		tv_name = (TextView) mViews.findViewById(R.id.tv_depart_name);
		mEListView =  (ExpandableListView) mViews.findViewById(R.id.lv_depart_staff);
		// Removes the default expand arrow; the adapter draws its own group rows.
		mEListView.setGroupIndicator(null);
		return mViews;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new StaffListAdapter(getActivity(),mEListView,type);
		mEListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			
			@Override
			public void onGroupExpand(int groupPosition) {
				// Collapses every other group, so at most one category is open at a time.
				for(int i=0;i<adapter.getGroupCount();i++){
					if(groupPosition != i)
						mEListView.collapseGroup(i);
				}
			}
		});
		mEListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				StaffItem item = adapter.getChild(groupPosition, childPosition);
				SignCategory category = adapter.getGroupItem(groupPosition);
				String em_key = item.getEmployeeKey();
				String employeename = item.getEmployeeName();
				String num = item.getNum();
				String companykey =  emparser.getEmployeeData().getCompanyKey();
				// Daily mode only logs the tap; only monthly mode navigates to the person's status
				// screen.
				if(type==CompanyRecordFragment.DISPLAY_DAY){
					Config.e("点击了");
				}else if(type==CompanyRecordFragment.DISPLAY_MONTH){
					try {
						Config.e("点击了"+item.toJson());
						// The month string is passed on as the date, and the group's category type
						// (for example 1 for late) becomes the work state the next screen filters
						// by.
						JumpPersonalStaus(companykey,departmentKey,em_key,date,category.getType(),employeename,num);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Returning true consumes the click so the list does no default handling.
				return true;
			}
		});
		mEListView.setAdapter(adapter);
		mEListView.setItemChecked(0, true);
		initTitle();
		// Sent only after setAdapter, so the reply can call adapter.setList on an attached
		// adapter.
		requestData(date);
	}

	/**
	 * Title reads "<search label> > <date>"; for a type that is neither mode the title text is
	 * left unchanged, while the department name is always set.
	 */
	private void initTitle(){
		if(type == CompanyRecordFragment.DISPLAY_DAY){
			tv_title.setText(getString(R.string.search_day)+" > "+date);
		}else if(type == CompanyRecordFragment.DISPLAY_MONTH){
			tv_title.setText(getString(R.string.search_month)+" > "+date);
		}
		tv_name.setText(dapartmentTitle);
	}
	private void requestData(String date) {
		// A pending earlier request is cancelled so a stale reply cannot overwrite the list.
		if(request!=null&&!request.hasHadResponseDelivered())
			request.cancel();	
		// Overrides any company key from the arguments with the cached employee's key.
		companyKey =  emparser.getEmployeeData().getCompanyKey();
		DepartStaffParser parser = new DepartStaffParser(type);
		if(type==CompanyRecordFragment.DISPLAY_MONTH){
			request = RequestUrl.DepartStaffDateAndMonthRecode(companyKey, departmentKey, date, parser, onProtocolTaskListener);
		}else if(type==CompanyRecordFragment.DISPLAY_DAY){
			request = RequestUrl.DepartStaffDateAndMonthRecode(companyKey, departmentKey, date, parser, onProtocolTaskListener);
		}
		// The wait dialog is shown only when a request was queued; onProgressUpdate dismisses it
		// whether the call succeeds or fails.
		if(request!=null){
			HttpUtil.addRequest(request);
			AppUtils.show_wait_msg(getActivity(), getString(R.string.wait_please));
		}
	}
	
	/**
	 * Rebuilds both lists from scratch on each reply; if the parser has no data, nothing is passed
	 * to the adapter and the previous contents stay.
	 */
	private void refreshData(DepartStaffParser parser){
		mGroupList = new ArrayList<SignCategory>();
		mChildList = new ArrayList<List<StaffItem>>();
		DepartStaffData data = parser.getDepartStaffData();
		if(data != null){
			Boolean isToday = false;
			if(data.IsToday()){
				isToday = true;
			}
			SignCategory category_normal = new SignCategory(0,data.getClockNum(),R.drawable.icon_normal);
			SignCategory category_late = new SignCategory(1, data.getLaterNum(),R.drawable.icon_late);
			SignCategory category_early = new SignCategory(2, data.getEarlyNum(),R.drawable.icon_early);
			SignCategory category_notsign = new SignCategory(3, data.getNotClockNum(),R.drawable.icon_ubsign);
			// Types 3 and 5 both count getNotClockNum, and only one of them is shown, depending on
			// isToday.
			SignCategory category_uncall = new SignCategory(5,data.getNotClockNum(), R.drawable.icon_ubsign);
			SignCategory category_unusual = new SignCategory(4,data.getUnusualNum(), R.drawable.icon_unusual);
			mGroupList.add(category_late);
			mGroupList.add(category_early);
			// Example: for today the groups are late, early, not-signed, normal (4 groups). For
			// another day they are late, early, not-called, unusual, normal (5 groups). The child
			// lists below follow the same order.
			if(isToday==false){
				mGroupList.add(category_uncall);
				mGroupList.add(category_unusual);
			}else{
				mGroupList.add(category_notsign);
			}
			mGroupList.add(category_normal);
			
			// Child lists are added in the group order above, with the unusual list included only
			// when it is not today, so each group lines up with its staff.
			mChildList.add(data.getEmployeeLaterNum());
			mChildList.add(data.getEmployeeEarlyNum());
			mChildList.add(data.getEmployeeNotClockNum());
			if(isToday == false){
				mChildList.add(data.getEmployeeUnUsualNum());
			}
			mChildList.add(data.getEmployeeClockNum());
			adapter.setList(mGroupList,mChildList);
		}
	}
	

	/**
	 * The cast assumes the reply carries the DepartStaffParser passed in requestData.
	 */
	OnProtocolTaskListener onProtocolTaskListener = new OnProtocolTaskListener() {
		@Override
		public void onProgressUpdate(BaseParser parser) {
			AppUtils.dismiss();
			if (parser.getCode() != BaseParser.SUCCESS) {
				AppUtils.showErrorMsg(getActivity(), parser.getMsg());
			}else{
				refreshData((DepartStaffParser)parser);
			}
		}
	};
	

	/**
	 * The department title comes from the field, not a parameter; the receiving fragment reads
	 * each value under the "key_*" extra names.
	 */
	private void JumpPersonalStaus(String  companyKey,String  deptKey,String  employeeKey , String yearMonth,
			int workState , String employeename,String num){
		Intent intent = new Intent(getActivity(),SubTitleActivity.class);
		intent.putExtra("key_fragment_type", PersonalStatusFragment.class.getName());
		intent.putExtra("key_companykey", companyKey);
		intent.putExtra("key_departmentkey", deptKey);
		intent.putExtra("key_employeekey", employeeKey);
		intent.putExtra("key_dapartmenttitle",dapartmentTitle);
		intent.putExtra("key_date", yearMonth);
		intent.putExtra("key_type", workState);
		intent.putExtra("key_employeename", employeename);
		intent.putExtra("key_num", num);
		getActivity().startActivity(intent);
	}
	
}
