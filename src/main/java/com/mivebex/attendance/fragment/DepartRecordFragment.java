/*
 * Shows a company's attendance summary for one day or one month, and lets leaders open the record
 * behind a row. onCreate reads the company key, date and display type from the fragment arguments
 * and the leader flag from cached employee data. onActivityCreated attaches the list adapter, sets
 * the title and sends the request that matches the type. The reply listener loads the returned
 * rows into the adapter. A row click either shows a no-permission toast or starts a
 * SubTitleActivity hosting StaffRecordFragment.
 */
package com.mivebex.attendance.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.mivebex.attendance.R;
import com.mivebex.attendance.adapter.CompanyListAdapter;
import com.mivebex.attendance.app.SubTitleActivity;
import com.mivebex.attendance.client.RecordItem;
import com.mivebex.attendance.inter.OnProtocolTaskListener;
import com.mivebex.attendance.parser.BaseParser;
import com.mivebex.attendance.parser.ClockParser;
import com.mivebex.attendance.parser.DisplayItem;
import com.mivebex.attendance.parser.EmployeeParser;
import com.mivebex.attendance.parser.RecordParser;
import com.mivebex.attendance.request.HttpUtil;
import com.mivebex.attendance.request.RequestUrl;
import com.mivebex.attendance.utils.AppUtils;

import java.util.List;

/**
 * 部门考勤查询Fragment
 */
public class DepartRecordFragment extends Fragment{
	private View mViews;
	private EmployeeParser emparser;	
	private String companyKey;
	private String date;
	private int type ;
	private ClockParser clockparser;
	private TextView tv_title;
	private TextView tv_name;
	private ListView listview;
	private List<DisplayItem> list;
	private Request<BaseParser> request;
	private CompanyListAdapter mAdapter;
	/**
	 * Leader flag from the cached employee data, 0 until read; row clicks act only on 0 (toast)
	 * and 1 (open record), and any other value does nothing.
	 */
	private int auth = 0;
	
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if(auth==0){
				Toast.makeText(getActivity(), 
						getResources().getText(R.string.no_auth), 
						Toast.LENGTH_SHORT).show();	
			}else if(auth==1){
				// The row's RecordItem is passed on as its toString() text, under the
				// key_item_json extra.
				RecordItem item  = (RecordItem)mAdapter.getItem(position).getData();
				showDepartStaffRecord(companyKey,item.toString());
			}			
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args =  getArguments();
		// Without arguments, companyKey and date stay null and type stays 0.
		if(args!=null){
			companyKey = args.getString("key_companykey");
			date = args.getString("key_date");
			type = args.getInt("key_type");
		}
		
		emparser = new EmployeeParser();
		emparser.setFileName("employee");
		emparser.parse(emparser.readCache());
		if(emparser.getEmployeeData()!=null){
			auth = emparser.getEmployeeData().getLeaderFlag();
		}
		
		clockparser = new ClockParser();
		clockparser.setFileName("clocktime");
		clockparser.parse(clockparser.readCache());

	}
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mViews = inflater.inflate(R.layout.fragment_depart_record, container, false);
		tv_title = (TextView) mViews.findViewById(R.id.tv_depart_title);	
		tv_name = (TextView) mViews.findViewById(R.id.tv_depart_name);	
		listview = (ListView)mViews.findViewById(R.id.lv_department_msg);
		return  mViews;
	}
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAdapter =  new CompanyListAdapter(getActivity());
		listview.setOnItemClickListener(onItemClickListener);
		listview.setAdapter(mAdapter);
		initTitle();
		requestData(date);
		
	}


	private void initTitle() {
		// The title follows the display type, and any other type leaves it unchanged; the date
		// text is set either way.
		if(type == CompanyRecordFragment.DISPLAY_DAY){
			tv_title.setText(getString(R.string.search_day));	
		}else if(type == CompanyRecordFragment.DISPLAY_MONTH){
			tv_title.setText(getString(R.string.search_month));	
		}
		tv_name.setText(date);
	}
	
	private void requestData(String date) {
		// A pending earlier request is cancelled so only one reply reaches the listener.
		if(request!=null && !request.hasHadResponseDelivered()){
			request.cancel();
		}
		RecordParser parser  = new RecordParser(1,type);
		// Month and day use different endpoints; for any other type, request keeps its earlier
		// value, which is null on the first call, so nothing is sent.
		if(type==CompanyRecordFragment.DISPLAY_MONTH){
			request= RequestUrl.DepartTotalMonthRecode(companyKey, date, parser,onProtocolTaskListener);
		}else if(type==CompanyRecordFragment.DISPLAY_DAY){
			request= RequestUrl.DepartTotalDateRecode(companyKey, date, parser,onProtocolTaskListener);
		}
		
		if(request!=null){			
			HttpUtil.addRequest(request);
			AppUtils.show_wait_msg(getActivity(), getString(R.string.wait_please));			
		}
	}	
	
	OnProtocolTaskListener  onProtocolTaskListener = new OnProtocolTaskListener() {

		@Override
		public void onProgressUpdate(BaseParser parser) {	
			// The wait dialog shown in requestData is closed first, on success and failure alike.
			AppUtils.dismiss();
			if(parser.getCode() != BaseParser.SUCCESS){
				AppUtils.showErrorMsg(getActivity(), parser.getMsg());
			}else{
				refreshData((RecordParser)parser);
			}
		}		
	};
	
	private void refreshData(RecordParser parser) {
		list = parser.getRecordList();
		// A missing or empty list leaves the adapter's earlier rows in place.
		if(list!=null && !list.isEmpty()){
			mAdapter.setList(list);
		}		
	}
	
	/**
	 * 部门考勤统计-点击具体员工信息进入个人考勤记录
	 */
	private void showDepartStaffRecord(String companykey,String json){
		// SubTitleActivity is told which fragment to host by class name, and gets the same company
		// key and display type this screen used.
		Intent intent = new Intent(getActivity(),SubTitleActivity.class);
		intent.putExtra("key_fragment_type", StaffRecordFragment.class.getName());
		intent.putExtra("key_companykey", companykey);
		intent.putExtra("key_item_json", json);
		intent.putExtra("key_type", type);
		intent.putExtra("key_title", "统计查询");		
		startActivity(intent);
	}

}
