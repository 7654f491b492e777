/*
 * Shows a company's attendance totals month by month in pages of six rows fetched through a
 * ProtocolTask, starting from the month of the "key_date" argument. Nothing is requested when the
 * view is created. The first query runs when the fragment becomes visible with an empty list, and
 * a new one runs whenever a month is picked on the wheel. requestData starts the task, the
 * protocol listener hands the parsed reply to refreshData, and the scroll listener asks for the
 * next page once a full page has been shown. The list and isLoadMore fields carry the latest page
 * and the paging mode from request to reply, and tapping a row opens that row's department record.
 */
package com.mivebex.attendance.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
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
import com.mivebex.attendance.request.RequestUrl;
import com.mivebex.attendance.task.ProtocolTask;
import com.mivebex.attendance.utils.AppUtils;
import com.mivebex.attendance.utils.ShowTime;
import com.mivebex.attendance.widget.DatePickerDailog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import custom.android.util.Config;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SearchMonthFragment extends BaseFragmentHasFooter{
	private View mViews;
	
	
	private ClockParser clockparser;
	private EmployeeParser emparser;
	/**
	 * Sent both to the RecordParser and to the department screen, selecting month figures.
	 */
	private int type = CompanyRecordFragment.DISPLAY_MONTH;
	/**
	 * Only one task is meant to run at a time, so requestData cancels a running one before
	 * starting the next.
	 */
	private ProtocolTask mProtocolTask;
	private String companyKey;
	private String employeeKey;
	private String currentMonth;

	private Calendar calenderdate;
	private TextView tv_month;
	private ListView lv_date;
	private ImageView iv_date;
	private boolean isLoadMore = false;
	/**
	 * Page size for each request; a reply of exactly this many rows allows loading more.
	 */
	private static final int NUM = 6;
	private CompanyListAdapter adapter;
	/**
	 * Holds only the latest page; setUserVisibleHint uses it to tell whether anything has loaded
	 * yet.
	 */
	private List<DisplayItem> list;
	private Request<BaseParser> request;
	private CompanyListAdapter mAdapter;
	
	private Runnable mRequestTask = new Runnable() {
		
		@Override
		public void run() {
			requestData(currentMonth,false);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args!=null) {
			try {
				Date date = AppUtils.SDF_DATA.parse(args.getString("key_date"));
				// currentMonth is the year-month label and query value, and calenderdate is set to
				// the parsed date so the month wheel opens on it; a parse failure leaves both
				// null.
				currentMonth = AppUtils.simpleDateFormat_YYYY_MM.format(date);
				calenderdate = Calendar.getInstance(Locale.CHINA);
				calenderdate.setTime(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}	
		}
		
		// Employee and clock data come only from their cache files, and requestData stays silent
		// until both are present.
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
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		mViews = inflater.inflate(R.layout.fragment_search_month, container, false);
		tv_month = (TextView) mViews.findViewById(R.id.tv_search_date);
		iv_date = (ImageView) mViews.findViewById(R.id.iv_date);
		mListView = (ListView) mViews.findViewById(R.id.lv_company_total);
		// The footer is added before the adapter is set, as older ListView versions require.
		mListView.addFooterView(onCreateFooterView(inflater));

		return mViews;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		tv_month.setText(currentMonth);
		iv_date.setOnClickListener(onClickListener);
		mAdapter = new CompanyListAdapter(getActivity());
		mListView.setOnItemClickListener(onItemClickListener);
		mListView.setAdapter(mAdapter);
		
		// No request is sent from here; the first load waits until setUserVisibleHint reports the
		// fragment visible.
		removeFooterView();
		
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, mOnScrollListener));
	}
	
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Config.e(isVisibleToUser);
		// Loads only when the fragment becomes visible with nothing shown, so returning to it with
		// rows already loaded sends no new query, while an empty previous reply does reload.
		if (isVisibleToUser) {
			if (list == null || list.size() == 0) {
				lazyLoad();
			}
			
		}
	}

	protected void lazyLoad() {
		requestData(currentMonth,false);
	}
	
	private void requestData(String month,boolean isMore){
		
		// cancel(true) interrupts a running task so that its reply doesn't replace a newer month's
		// list.
		if (mProtocolTask!=null && AsyncTask.Status.RUNNING == mProtocolTask.getStatus()) {
			mProtocolTask.cancel(true);
		}
		if (emparser.getEmployeeData() == null || clockparser.getClockData() == null) {
			return;
		}
		isLoadMore = isMore;
		
		companyKey = emparser.getEmployeeData().getCompanyKey();
		// The parser carries the request URI into the task and the parsed rows back out; NUM is
		// sent as the page size.
		RecordParser parser = new RecordParser(0,type);
		parser.setHttpUriRequest(RequestUrl.CompanyTotalMonthRecode1(companyKey, month, NUM+""));
		mProtocolTask = new ProtocolTask();
		mProtocolTask.setOnProtocolTaskListener(onProtocolTaskListener);
		mProtocolTask.execute(parser);
		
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
			Config.e("refresh");
			setLoadMoreState(true, STATE_DONE);
			mAdapter.addList(list);
		} else {
			mAdapter.setList(list);
		}
	}
	
	private void openMonthWheel() {
		DatePickerDailog monthwheel = new DatePickerDailog(getActivity(), calenderdate, new DatePickerDailog.DatePickerListner() {
			
			@Override
			public void OnDoneButton(Dialog datedialog, Calendar c) {
				datedialog.dismiss();
				// calenderdate takes the pick before the check, so the wheel reopens on the last
				// pick even when that pick was refused.
				calenderdate = c;
				Date date = calenderdate.getTime();
				currentMonth = AppUtils.simpleDateFormat_YYYY_MM.format(date);
				// Only a false MonthCompare result against ShowTime.now runs the query; otherwise
				// a toast says the query time can't be later than now, and the label keeps the
				// previous month.
				Boolean isLater = AppUtils.MonthCompare(date, new Date(ShowTime.now));
				if (isLater == false) {
					tv_month.setText(currentMonth);
					requestData(currentMonth,false);
				} else {
					Toast.makeText(getActivity(), "查询时间不能大于当前时间", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void OnCancelButton(Dialog datedialog) {
				datedialog.dismiss();
				
			}
		},false);
		monthwheel.show();
		}
	
	
	/**
	 * Opens DepartRecordFragment inside SubTitleActivity, with extras for the company, the row's
	 * work day, the title (statistics query) and the month display type.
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
				openMonthWheel();
				break;

			default:
				break;
			}
		}
	};
	
	OnProtocolTaskListener onProtocolTaskListener = new OnProtocolTaskListener() {

		@Override
		public void onProgressUpdate(BaseParser parser) {
			Config.e(System.currentTimeMillis());
			// Dismisses any wait dialog, and logs the timing and result code through Config.e.
			AppUtils.dismiss();
			Config.e(parser.getCode());
			if (parser.getCode() != BaseParser.SUCCESS) {
				AppUtils.showErrorMsg(getActivity(), parser.getMsg());
				// A failed continuation resets the footer to STATE_DONE, and list still holds the
				// previous full page, so scrolling to the bottom again retries the same query.
				if(isLoadMore){
					setLoadMoreState(true, STATE_DONE);
				}
				return;
			}
			refreshData((RecordParser)parser, isLoadMore);
			
		}
	};
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (isVisible()) {
				RecordItem item = (RecordItem) mAdapter.getItem(position).getData();
				showDepartRecord(companyKey, item.getWorkDay());
			}
		}
	};
	
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		
		private boolean isScollToFoot;
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// loading more data
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isScollToFoot) {
				// A full page of six allows another request; five rows or fewer stop paging, and
				// an empty reply sets STATE_NO_MORE.
				if (list != null && list.size() == NUM) {
					setLoadMoreState(true, STATE_LOADING);
					// 以最后一条记录的日期为起点,继续加载更早的数据
					DisplayItem item = list.get(list.size()-1);
					RecordItem record = (RecordItem) item.getData();
					// The value from AppUtils.dateFormat with 1 is sent as the month parameter,
					// with isMore true so that the rows are appended.
					requestData(AppUtils.dateFormat(record.getWorkDay(),1),true);
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// True when the last list position is on screen, for example first position 2 plus 5
			// visible equals a total of 7; only then does going idle trigger a load.
			if (firstVisibleItem + visibleItemCount == totalItemCount) {
				isScollToFoot = true;
			} else {
				isScollToFoot = false;
			}
		}
	};

}
