/*
 * Shows a company's attendance totals day by day in pages of six records fetched with Volley,
 * starting from the date passed in as "key_date". onCreate reads the cached employee and clock
 * data that every request needs, and onActivityCreated wires up the list and sends the first
 * request. requestData sends the query, the protocol listener passes the parsed reply to
 * refreshData, and the scroll listener asks for the next, earlier page once a full page has been
 * shown. The shared list and isLoadMore fields carry the latest page and the paging mode from
 * request to reply. Tapping a row opens the per-department record for that day.
 */
package com.mivebex.attendance.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.mivebex.attendance.utils.DateUtils;
import com.mivebex.attendance.utils.ShowTime;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import mirko.android.datetimepicker.date.DatePickerDialog;

public class SearchDateFragment extends BaseFragmentHasFooter {

	private View mViews;
	private TextView tv_date;
	private ImageView iv_date;
	
	private DatePickerDialog datePickerDialog;
	private Calendar calenderdate;
	
	private ClockParser clockparser;
	private EmployeeParser emparser;
	/**
	 * Passed to the department screen so that it shows a single day's figures.
	 */
	private int type = CompanyRecordFragment.DISPLAY_DAY;
	private String companyKey;
	private String employeeKey;
	private Request<BaseParser> request;
	
	private boolean isLoadMore = false;
	/**
	 * Page size sent with every request; a reply of exactly this many rows is taken as a sign that
	 * older rows may follow.
	 */
	private static final int NUM = 6;
	/**
	 * Holds only the latest page, replaced by each reply, so load-more always continues from the
	 * last row of the most recent page.
	 */
	private List<DisplayItem> list;
	private String currentDate;
	private CompanyListAdapter mAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			try {
				// key_date arrives in SDF_DATA form and is rewritten as year-month-day for both
				// the label and the query; a parse failure leaves currentDate and calenderdate
				// null.
				Date date = AppUtils.SDF_DATA.parse(args.getString("key_date"));
				currentDate = AppUtils.simpleDateFormat_YYYY_MM_DD.format(date);
				// Not set to the parsed date, so the picker opens on the device's current day.
				calenderdate = Calendar.getInstance(Locale.CHINA);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		// Both parsers are filled from their cache files only, with no network call, and
		// requestData does nothing until both caches hold data.
		emparser = new EmployeeParser();
		emparser.setFileName("employee");
		emparser.parse(emparser.readCache());
		clockparser = new ClockParser();
		clockparser.setFileName("clocktime");
		clockparser.parse(clockparser.readCache());
		if (emparser.getEmployeeData()!=null) {
			companyKey = emparser.getEmployeeData().getCompanyKey();
			employeeKey = emparser.getEmployeeData().getPk();
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mViews = inflater.inflate(R.layout.fragment_search_date, container, false);
		tv_date = (TextView) mViews.findViewById(R.id.tv_search_date);
		iv_date = (ImageView) mViews.findViewById(R.id.iv_date);
		mListView = (ListView) mViews.findViewById(R.id.lv_company_total);
		// The footer is added before setAdapter, as older ListView versions require.
		mListView.addFooterView(onCreateFooterView(inflater));
		
		return mViews;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		tv_date.setText(currentDate);
		iv_date.setOnClickListener(onClickListener);
		mAdapter = new CompanyListAdapter(getActivity());
		mListView.setOnItemClickListener(onItemClickListener);
		mListView.setAdapter(mAdapter);
		removeFooterView();
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, mOnScrollListener));
		requestData(currentDate, false);
	}
	private void requestData(String month,boolean isMore){
		
		// A query whose reply has not arrived yet is cancelled so that it can't overwrite the list
		// for a newly picked day.
		if (request!=null && !request.hasHadResponseDelivered()) {
			request.cancel();
		}
		if (emparser.getEmployeeData()==null || clockparser.getClockData()==null) {
			return;
		}
		// Read back by the listener, because the reply itself doesn't say whether it is a first
		// page or a continuation.
		isLoadMore = isMore;
		
		companyKey = emparser.getEmployeeData().getCompanyKey();
		RecordParser parser = new RecordParser(0,0);
		request = RequestUrl.CompanyTotalDateRecode(companyKey, month, NUM+"", parser, onProtocolTaskListener);
		if(request!=null){
			// Only a first page shows the blocking wait dialog; a continuation relies on the list
			// footer instead.
			if (!isLoadMore) {
				AppUtils.show_wait_msg(getActivity(), getString(R.string.wait_please));
			}
			HttpUtil.addRequest(request);
		}
	}
	private void refreshData(RecordParser parser,Boolean isMore){
		
		list = parser.getRecordList();

		if (list == null || list.isEmpty()) {
			// a newly picked month or day without records shows none of the one before
			if (!isMore) {
				mAdapter.clear();
			}
			setLoadMoreState(true, STATE_NO_MORE);
			return;
		}
		// A continuation is appended below the rows already shown, while a first page replaces
		// them.
		if (isMore) {
			setLoadMoreState(true, STATE_DONE);
			mAdapter.addList(list);
		} else {
			mAdapter.setList(list);
		}
	}
	
	
	private void createDatePickerDialog() {
		datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePickerDialog datePickerDialog, int year, int month,
					int day) {
				// month is zero-based, hence the +1, and the parts are not zero-padded, so day 7
				// of month index 2 gives "Y-3-7".
				currentDate = year+"-"+(month+1)+"-"+day;
				long now;
				// ShowTime.now is used once it has been set to a non-zero value; otherwise the
				// device clock is used.
				if (ShowTime.now != 0) {
					now = ShowTime.now;
				} else {
					now = System.currentTimeMillis();
				}
				// The picked day is compared at 06:00, and only a false result runs the query;
				// otherwise a toast says the query time can't be later than now.
				Boolean isLater = DateUtils.dateCompare(new Date(now), new Date(AppUtils.getStringToDate(currentDate+" 06:00:00")));
				if (isLater == false) {
					tv_date.setText(currentDate);
					requestData(currentDate,false);
				} else {
					Toast.makeText(getActivity(), "查询时间不能大于当前时间", Toast.LENGTH_SHORT).show();
				}
			}
		}, calenderdate.get(Calendar.YEAR),calenderdate.get(Calendar.MONTH),calenderdate.get(Calendar.DATE));
		datePickerDialog.show(getActivity().getFragmentManager(), null);
	}
	
	/**
	 * Opens DepartRecordFragment inside SubTitleActivity, with extras for the company, the row's
	 * work day, the title (statistics query) and the day display type.
	 */
	private void showDepartRecord(String companykey,String date){
		Intent intent = new Intent(getActivity(), SubTitleActivity.class);
		intent.putExtra("key_fragment_type", DepartRecordFragment.class.getName());
		intent.putExtra("key_companykey", companykey);
		intent.putExtra("key_date", date);
		intent.putExtra("key_title", "统计查询");
		intent.putExtra("key_type", type);
		startActivity(intent);
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_date:
				createDatePickerDialog();
				break;

			default:
				break;
			}
		}
	};
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Taps are ignored while the fragment isn't visible; the row's RecordItem supplies the
			// work day.
			if (isVisible()) {
				RecordItem item = (RecordItem) mAdapter.getItem(position).getData();
				showDepartRecord(companyKey, item.getWorkDay());
			}
		}
	};
	
	OnProtocolTaskListener onProtocolTaskListener = new OnProtocolTaskListener() {

		@Override
		public void onProgressUpdate(BaseParser parser) {
			// The wait dialog is dismissed on both outcomes, and a failure shows the server
			// message and leaves the list as it was.
			AppUtils.dismiss();
			if (parser.getCode() != BaseParser.SUCCESS) {
				AppUtils.showErrorMsg(getActivity(), parser.getMsg());
				return;
			}
			refreshData((RecordParser)parser, isLoadMore);
			
		}
	};

	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		
		private boolean isScollToFoot;
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// loading more data
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isScollToFoot) {
				// Only a full page of six triggers another request; a reply with five rows or
				// fewer ends paging, and an empty reply sets STATE_NO_MORE.
				if (list != null && list.size() == NUM) {
					setLoadMoreState(true, STATE_LOADING);
					// 取最后一条记录的前一天,继续加载更早的数据
					DisplayItem item = list.get(list.size()-1);
					RecordItem record = (RecordItem) item.getData();
					// The value getStringToDate gives for the last row's midnight is reduced by
					// 24*3600 and turned back into a yyyy-MM-dd string for the next query.
					long dayBefore = AppUtils.getStringToDate(record.getWorkDay()+" 00:00:00")-24*3600;
					requestData(AppUtils.getDateToSimpleDateFormat_YYYY_MM_DD(Long.toString(dayBefore)),true);
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// True when the last list position is on screen: with 7 items and positions 2 to 6
			// visible, 2+5 equals 7.
			if (firstVisibleItem + visibleItemCount == totalItemCount) {
				isScollToFoot = true;
			} else {
				isScollToFoot = false;
			}
		}
	};
	
}
