/*
 * Lists one employee's work dates for a single attendance category in a month. onCreate reads the
 * company, department and employee keys, the category type, the month and a count from the
 * fragment arguments, and onActivityCreated shows "department>employee" and a coloured count label
 * for that type. Each onResume requests the list, and a successful response is sorted newest first
 * and passed to the adapter as DisplayItems.
 */
package com.mivebex.attendance.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.mivebex.attendance.R;
import com.mivebex.attendance.adapter.StatusListAdapter;
import com.mivebex.attendance.app.SubActivity;
import com.mivebex.attendance.client.StaffItem;
import com.mivebex.attendance.client.StaffItemData;
import com.mivebex.attendance.client.StaffWorkDateItem;
import com.mivebex.attendance.inter.OnFinishListener;
import com.mivebex.attendance.inter.OnProtocolTaskListener;
import com.mivebex.attendance.parser.BaseParser;
import com.mivebex.attendance.parser.ClockParser;
import com.mivebex.attendance.parser.DisplayItem;
import com.mivebex.attendance.parser.PersonalStatusParser;
import com.mivebex.attendance.request.HttpUtil;
import com.mivebex.attendance.request.RequestUrl;
import com.mivebex.attendance.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class PersonalStatusFragment extends Fragment {

	private View mViews;
	private TextView tv_user_name;
	private ListView mListView;
	private TextView tv_record_size;

	private StatusListAdapter adapter;
	private LinearLayout mPanel;
	private Request<BaseParser> request;
	private ClockParser clockparser;
	private String companyKey;
	private String deptKey;
	private String employeeKey;
	private String yearMonth;
	private int type;

	private int classType;

	private List<StaffWorkDateItem> staffItemList;
	private StaffItem item;
	private String workState;
	private List<StaffItemData> list;
	
	private OnFinishListener mOnFinishListener = new OnFinishListener() {

		@Override
		public boolean canFinish() {
			return true;
		}
	};
	private String num;
	private String date;
	private String userName;
	private String dept;
	private String dapartmentTitle;
	private String employeeName;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			companyKey = args.getString("key_companykey");
			deptKey = args.getString("key_departmentkey");
			employeeKey = args.getString("key_employeekey");
			dapartmentTitle = args.getString("key_dapartmenttitle");
			// type selects both the label in initName and the category sent with the request;
			// Bundle.getInt yields 0 when the key is absent.
			type = args.getInt("key_type");
			yearMonth = args.getString("key_date");
			employeeName = args.getString("key_employeename");
			num = args.getString("key_num");
		}

		clockparser = new ClockParser();
		clockparser.setFileName("clocktime");
		clockparser.parse(clockparser.readCache());
		// classType is taken from the clock-time record cached in the local file "clocktime".
		classType = clockparser.getClockData().getEmployeeClassTimeNum();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mViews =   inflater.inflate(R.layout.fragment_personalstatus, container, false);
		tv_user_name = (TextView) mViews.findViewById(R.id.tv_user_name);
		tv_record_size = (TextView) mViews.findViewById(R.id.tv_size);
		mListView = (ListView) mViews.findViewById(R.id.lv_personal_list);
		return mViews;
	}

	private void initTitle() {
		// The header joins the department title and employee name with ">", exactly as passed in
		// the arguments.
		tv_user_name.setText(dapartmentTitle + ">" + employeeName);
		tv_record_size.setText(initName(type, num + ""));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getActivity() instanceof SubActivity) {
			((SubActivity) getActivity()).setOnFinishListener(mOnFinishListener);
		}
		initTitle();
		adapter = new StatusListAdapter(getActivity());
		mListView.setAdapter(adapter);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Requesting in onResume reloads the list every time the fragment returns to the
		// foreground, not only the first time it is shown.
		requestData();
	}

	/**
	 * Types 0 to 5 each map to a category label with the count in #6096ff; any other value leaves
	 * text null, and setText(null) shows an empty label.
	 */
	private Spanned initName(int position, String num) {
		Spanned text = null;
		switch (position) {
		case 0:
			text = Html.fromHtml("正常签到退次数：" + "  <font color=#6096ff>" + num
					+ "</font>" + "  次");
			break;
		case 1:
			text = Html.fromHtml("迟到次数：" + "  <font color=#6096ff>" + num
					+ "</font>" + "  次");
			break;
		case 2:
			text = Html.fromHtml("早退次数：" + "  <font color=#6096ff>" + num
					+ "</font>" + "  次");
			break;
		case 3:
			text = Html.fromHtml("未签到退次数：" + "  <font color=#6096ff>" + num
					+ "</font>" + "  次");
			break;
		case 4:
			text = Html.fromHtml("签到异常次数：" + "  <font color=#6096ff>" + num
					+ "</font>" + "   次");
			break;
		case 5:
			text = Html.fromHtml("旷工次数：" + "  <font color=#6096ff>" + num
					+ "</font>" + "  次");
			break;
		}
		return text;
	}

	private void requestData() {
		if (request != null && !request.hasHadResponseDelivered()) {
			request.cancel();
		}
		PersonalStatusParser parser = new PersonalStatusParser();
		parser.setFileName("PersonalStatus");
		// No wait dialog is opened here; the listener's AppUtils.dismiss runs anyway before the
		// result is handled.
		request = RequestUrl.getPersonalStatusList(companyKey,  deptKey, employeeKey, yearMonth, type, parser, onProtocolTaskListener);
		if (request != null) {
			HttpUtil.addRequest(request);
		}
	}
	OnProtocolTaskListener onProtocolTaskListener = new OnProtocolTaskListener() {
		
		@SuppressWarnings("null")
		@Override
		public void onProgressUpdate(BaseParser parser) {
			AppUtils.dismiss();
			if (parser.getCode() != BaseParser.SUCCESS) {
				AppUtils.showErrorMsg(getActivity(), parser.getMsg());
			} else {
				RefreshData((PersonalStatusParser)parser);
			}
		}
	};
	
	private void RefreshData(PersonalStatusParser parser){
		staffItemList = parser.getList();
		// A null or empty list leaves the adapter unchanged, so rows from an earlier load stay on
		// screen.
		if (staffItemList == null || staffItemList.size() <= 0) {
		} else {
			// Sorting happens in place before wrapping, so the adapter receives rows already in
			// newest-first order.
			SortScanList(staffItemList);
			List<DisplayItem> items = new ArrayList<DisplayItem>();
			for (StaffWorkDateItem item : staffItemList) {
				// Each row is wrapped with its getNum() value as the DisplayItem's first argument.
				items.add(new DisplayItem(item.getNum(), item));
			}
			adapter.setList(items);
		}
	}
	
	/**
	 * 按日期从新到旧排序
	 * @param items
	 */
	public void SortScanList(List<StaffWorkDateItem > items){
		// Bubble sort in descending getWorkDateLong order: each pass carries the smallest
		// remaining date to the end, and equal dates are never swapped, so ties keep their order.
		// For [3, 9, 5] the first pass gives [9, 3, 5] and then [9, 5, 3], and the second pass
		// makes no swaps.
		for (int i = 0;i<items.size();i++){
			for(int j = 0 ;j<items.size()-i-1;j++){
				if (items.get(j).getWorkDateLong() < items.get(j+1).getWorkDateLong()) {
					StaffWorkDateItem older = items.get(j);
					items.set(j, items.get(j+1));
					items.set((j+1), older);
				}
			}
		}
	}
}
