/*
 * Shows one employee's sign records for a month. onCreate takes the month from the "key_date"
 * argument and loads the cached employee and clock-time records, onActivityCreated shows the name
 * and month and requests that month, and the response listener fills the list and the normal and
 * unusual counters. Tapping the month opens a date picker; a month that is not later than the
 * current one is shown and requested. Each new request cancels a previous one whose response has
 * not yet been delivered.
 */
package com.mivebex.attendance.fragment;

import android.app.Dialog;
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
import android.widget.Toast;

import com.android.volley.Request;
import com.mivebex.attendance.R;
import com.mivebex.attendance.adapter.RecordDataAdapter;
import com.mivebex.attendance.app.SubActivity;
import com.mivebex.attendance.client.SignRecordData;
import com.mivebex.attendance.inter.OnFinishListener;
import com.mivebex.attendance.inter.OnProtocolTaskListener;
import com.mivebex.attendance.parser.BaseParser;
import com.mivebex.attendance.parser.ClockParser;
import com.mivebex.attendance.parser.DisplayItem;
import com.mivebex.attendance.parser.EmployeeParser;
import com.mivebex.attendance.parser.PersonalRecordParser;
import com.mivebex.attendance.request.HttpUtil;
import com.mivebex.attendance.request.RequestUrl;
import com.mivebex.attendance.utils.AppUtils;
import com.mivebex.attendance.utils.ShowTime;
import com.mivebex.attendance.widget.DatePickerDailog;

import custom.android.util.Config;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 个人记录查询
 *
 */
public class PersonalRecordFragment extends Fragment {

	private View mViews;
	private TextView tv_user_name;
	private TextView tv_month;
	private ListView lv_personal;
	private RecordDataAdapter adapter;
	private LinearLayout mPanel;
	private Request<BaseParser> request;
	private EmployeeParser emparser;
	private ClockParser clockparser;
	private String companyKey;
	private String employeeKey;
	private TextView tv_record_normal;
	private TextView tv_record_unusual;
	private String currentMonth;
	private List<SignRecordData.WorkDataItem> list;
	private SignRecordData signRecordData;
	private Calendar calenderdate;
	/**
	 * Stays 0 when no clock-time record is cached.
	 */
	private int classType = 0; // 获取执行的工时表

	/**
	 * Registered with SubActivity in onActivityCreated; canFinish always returns true, so this
	 * fragment never holds the host activity open.
	 */
	private OnFinishListener mOnFinishListener = new OnFinishListener() {

		@Override
		public boolean canFinish() {
			return true;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			try {
				// key_date is parsed with SDF_DATA and reformatted as year-month; on a
				// ParseException currentMonth and calenderdate stay null, and the month label and
				// the first request then use null.
				Date currentDate = AppUtils.SDF_DATA.parse(args.getString("key_date"));
				currentMonth = AppUtils.simpleDateFormat_YYYY_MM.format(currentDate);
				// The picker's calendar starts at the current time in the China locale, not at the
				// parsed date.
				calenderdate = Calendar.getInstance(Locale.CHINA);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		emparser = new EmployeeParser();
		emparser.setFileName("employee");
		emparser.parse(emparser.readCache());

		clockparser = new ClockParser();
		clockparser.setFileName("clocktime");
		clockparser.parse(clockparser.readCache());
		if (clockparser.getClockData() != null) {
			classType = clockparser.getClockData().getEmployeeClassTimeNum();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mViews =   inflater.inflate(R.layout.fragment_personalrecord, container, false);
		lv_personal = (ListView) mViews.findViewById(R.id.lv_personal);
		tv_user_name = (TextView) mViews.findViewById(R.id.tv_user_name);
		tv_month = (TextView) mViews.findViewById(R.id.tv_month);
		tv_record_normal = (TextView) mViews.findViewById(R.id.tv_normal_record);
		tv_record_unusual = (TextView) mViews.findViewById(R.id.tv_unusual_record);
		return mViews;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		// The adapter is created once and reused if onActivityCreated runs again for a rebuilt
		// view, so its rows carry over to the new ListView.
		if (adapter == null) {
			adapter = new RecordDataAdapter(getActivity());
		}
		lv_personal.setAdapter(adapter);
		if (getActivity() instanceof SubActivity) {
			((SubActivity) getActivity()).setOnFinishListener(mOnFinishListener);
		}
		if (emparser.getEmployeeData() != null) {
			tv_user_name.setText(emparser.getEmployeeData().getEmployeeName());
		}
		tv_month.setText(currentMonth);
		tv_month.setOnClickListener(onClickListener);
		// Only this first request uses the currentMonth field; later picks pass their own month
		// string and leave currentMonth unchanged.
		requestData(currentMonth);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()){
				case R.id.tv_month:
					openMonthWheel();
					break;
			}
		}
	};

	private void requestData(String currentMonth) {
		// Cancelling an undelivered request stops an earlier month's slower response from
		// overwriting a later pick.
		if (request != null && !request.hasHadResponseDelivered()) {
			request.cancel();
		}
		// Both cached records must be present: the request uses only employee fields, yet without
		// clock-time data nothing is requested and no dialog opens.
		if (emparser.getEmployeeData() != null && clockparser.getClockData() != null) {
			companyKey = emparser.getEmployeeData().getCompanyKey();
			employeeKey = emparser.getEmployeeData().getPk();
			PersonalRecordParser parser = new PersonalRecordParser();
			parser.setFileName("PersonalRecord");
			request = RequestUrl.SignRecode(companyKey, employeeKey, currentMonth
					,parser, onProtocolTaskListener);
			if (request != null) {
				HttpUtil.addRequest(request);
				// The wait dialog opened here is closed by AppUtils.dismiss at the start of the
				// response listener, on success and failure alike.
				AppUtils.show_wait_msg(getActivity(), getString(R.string.wait_please));
			}

		}
	}

	OnProtocolTaskListener onProtocolTaskListener = new OnProtocolTaskListener() {

		@Override
		public void onProgressUpdate(BaseParser parser) {
			AppUtils.dismiss();
			if (parser.getCode() != BaseParser.SUCCESS) {
				AppUtils.showErrorMsg(getActivity(), parser.getMsg());
				// On failure the rows are emptied so a previous month's records do not sit under
				// the newly chosen month label.
				adapter.clear();
			} else {
				refreshData((PersonalRecordParser)parser);
			}
		}
	};

	private void refreshData(PersonalRecordParser parser){
		// Rows are always cleared and the normal and unusual counters always rewritten, so a month
		// without rows shows its own counts.
		adapter.clear();
		List<DisplayItem> items = new ArrayList<DisplayItem>();
		list = parser.getSignRecordData().getList();
		if (list == null || list.size() <= 0) {
		} else {
			for (SignRecordData.WorkDataItem item : list) {
				// Each row is wrapped with its own class-time number as the DisplayItem's first
				// argument.
				items.add(new DisplayItem(item.getEmployeeClassTimeNum(), item));
			}
			adapter.setList(items);
		}
		int normalRecord = parser.getSignRecordData().getNormal();
		int unusualRecord = parser.getSignRecordData().getUnusual();

		// The counter label comes from a string resource and is followed by the count inside an
		// HTML font tag; Html.fromHtml turns it into styled text, so a count of 12 shows as the
		// label and then "12" in #6096ff.
		Spanned normalText = Html.fromHtml(getResources().getText(R.string.normal_record)
				+ "<font color=#6096ff>" + normalRecord + "</font>");
		Spanned unusualText = Html.fromHtml(getResources().getText(R.string.error_record)
				+ "<font color=#6096ff>" + unusualRecord + "</font>");

		tv_record_normal.setText(normalText);
		tv_record_unusual.setText(unusualText);
	}

	private void openMonthWheel() {
		DatePickerDailog dialog = new DatePickerDailog(getActivity(),
				calenderdate, new DatePickerDailog.DatePickerListner() {
					@Override
					public void OnDoneButton(Dialog datedialog, Calendar c) {
						datedialog.dismiss();
						// The chosen Calendar is stored before the month check, so the picker
						// reopens at the last choice even when that month was rejected.
						calenderdate = c;
						Date date = c.getTime();
						String month = AppUtils.simpleDateFormat_YYYY_MM
								.format(date);
						// When MonthCompare reports the chosen month as later than ShowTime.now,
						// only a toast is shown; otherwise the label changes and that month is
						// requested.
						boolean isLater = AppUtils.MonthCompare(date, new Date(ShowTime.now));
						if (!isLater) {
							tv_month.setText(month);
							Config.e("查询的年月为====="+month);
							requestData(month);
						} else {
							Toast.makeText(getActivity(), "查询时间不能大于当前时间", Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void OnCancelButton(Dialog datedialog) {
						datedialog.dismiss();
					}
				}, false);
		dialog.show();
	}
}
