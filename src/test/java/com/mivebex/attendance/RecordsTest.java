package com.mivebex.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.NumberPicker;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.mivebex.attendance.app.MainActivity;
import com.mivebex.attendance.app.SubActivity;
import com.mivebex.attendance.app.SubActivityWeb;
import com.mivebex.attendance.app.SubTitleActivity;
import com.mivebex.attendance.client.ClassSignItem;
import com.mivebex.attendance.client.EmployeeData;
import com.mivebex.attendance.client.EmployeeItem;
import com.mivebex.attendance.client.RecordItem;
import com.mivebex.attendance.fragment.SearchMonthFragment;
import com.mivebex.attendance.table.SignRecordTable;
import com.mivebex.attendance.utils.ShowTime;
import com.mivebex.attendance.widget.PieChart02View;

/**
 * R1-R6 and N1-N2: the records, statistics and notices of the 发现 tab. The seed's clock records
 * lie 1 to 3 days back; company C001 counts attendance 200 days back, so older days are absent.
 */
public class RecordsTest extends AppTestCase {

	private static final String FUTURE = "查询时间不能大于当前时间";

	/** R1: my month, a row a day (newest first) with the shift's times and state, and the counts. */
	@Test
	public void personalRecordShowsMyMonth() {
		SubTitleActivity a = open(found("zhangwei"), R.id.lay_personal, SubTitleActivity.class);
		ListView list = rows(a, R.id.lv_personal, 1);
		Calendar now = Calendar.getInstance();
		assertEquals("张伟", text(a, R.id.tv_user_name));
		assertEquals(format("yyyy-MM", now), text(a, R.id.tv_month));
		assertTrue(text(a, R.id.tv_normal_record).matches("正常：\\d+"));
		assertTrue(text(a, R.id.tv_unusual_record).matches("异常：\\d+"));
		assertShows(list.getChildAt(0), format("MM-dd", now));
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.lay_more_second).getVisibility());
		assertEquals("08:55\n18:05\n正常\n", withoutDate(yesterday(a)));
		// the month before: a row for each of its days, its last first
		Calendar last = Calendar.getInstance();
		last.set(Calendar.DATE, 0);
		pickMonth(a.findViewById(R.id.tv_month), last).performClick();
		waitFor("the month before", rowShows(list, format("MM-dd", last)));
		assertEquals(last.get(Calendar.DAY_OF_MONTH), list.getAdapter().getCount());
		// a month before the company counted attendance: no rows, and counts of its own
		last.add(Calendar.MONTH, -12);
		pickMonth(a.findViewById(R.id.tv_month), last).performClick();
		waitForNoRows(list);
		assertEquals("正常：0", text(a, R.id.tv_normal_record));
		assertEquals("异常：0", text(a, R.id.tv_unusual_record));
	}

	/** R2, R3: company totals by day and by month, six a page and more at the bottom, with pies. */
	@Test
	public void companyRecordPagesDaysAndMonths() {
		SubActivity a = open(found("zhangwei"), R.id.lay_company, SubActivity.class);
		assertShows(a.getWindow().getDecorView(), "公司考勤记录\n按日查询\n按月查询\n");
		Calendar day = Calendar.getInstance();
		assertEquals(format("yyyy-MM-dd", day), text(a, R.id.tv_search_date));
		ListView days = rows(a, R.id.lv_company_total, 6);
		assertEquals(6, days.getCount());
		// Today counts those not signed yet, a past day the absent and the unusual.
		View today = days.getChildAt(0);
		assertShows(today, format("MM-dd", day) + "\n" + day.get(Calendar.YEAR) + "\n迟到");
		assertShows(today, "未签到");
		assertTrue(((ViewGroup) ((ViewGroup) today.findViewById(R.id.layout_table)).getChildAt(0))
				.getChildAt(0) instanceof PieChart02View);
		scrollToEnd(days);
		waitForRows(days, 12);
		day.add(Calendar.DATE, -11);
		assertShows(row(days, 11), format("MM-dd", day) + "\n");

		// A picked day is shown first.
		day = Calendar.getInstance();
		day.add(Calendar.DATE, -3);
		pickDate(a, day);
		waitFor("the picked day", rowShows(days, format("MM-dd", day) + "\n"));
		assertEquals(format("yyyy-M-d", day), text(a, R.id.tv_search_date));
		// a day before the company counted attendance has no rows
		day.add(Calendar.DATE, -300);
		pickDate(a, day);
		waitForNoRows(days);

		View monthPage = monthPage(a);
		ListView months = rows(monthPage, R.id.lv_company_total, 6);
		Calendar month = Calendar.getInstance();
		assertShows(months.getChildAt(0), format("MM", month) + "\n" + month.get(Calendar.YEAR) + "\n");
		assertShows(months.getChildAt(0), "旷工");
		scrollToEnd(months);
		waitForRows(months, 7);
		month.add(Calendar.MONTH, -1);
		pickMonth(monthPage.findViewById(R.id.iv_date), month).performClick();
		waitFor("the picked month", rowShows(months, format("MM", month) + "\n" + month.get(Calendar.YEAR)));
		month.add(Calendar.MONTH, -12);
		pickMonth(monthPage.findViewById(R.id.iv_date), month).performClick();
		waitForNoRows(months);
	}

	/** R4-R6: a day's departments, a department's staff by status, a person's month of a status. */
	@Test
	public void departmentStaffAndPersonalStatus() {
		MainActivity main = found("zhangwei");
		SubActivity company = open(main, R.id.lay_company, SubActivity.class);
		ListView days = rows(company, R.id.lv_company_total, 6);
		clickRow(days, 1);
		SubTitleActivity depart = next(SubTitleActivity.class);
		ListView departs = rows(depart, R.id.lv_department_msg, 2);
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		assertEquals("按日查询", text(depart, R.id.tv_depart_title));
		assertEquals(format("yyyy-MM-dd", yesterday), text(depart, R.id.tv_depart_name));
		assertEquals("研发部\n迟到\n1\n早退\n0\n旷工\n0\n异常\n1\n正常\n1\n", screenText(departs.getChildAt(0)));
		assertEquals("市场部\n迟到\n1\n早退\n1\n旷工\n2\n异常\n0\n正常\n0\n", screenText(departs.getChildAt(1)));

		clickRow(departs, 0);
		SubTitleActivity staff = next(SubTitleActivity.class);
		final ExpandableListView groups = (ExpandableListView) staff.findViewById(R.id.lv_depart_staff);
		waitForRows(groups, 5);
		assertShows(groups, "迟到人员 1 人次\n早退人员 0 人次\n旷工人员 0 人次\n签到异常人员 1 人次\n正常签到退人员 1 人次\n");
		clickRow(groups, 0);
		assertShows(groups, "迟到人员 1 人次\n李娜\n下午班\n13:40\n17:35\n早退人员");
		clickRow(groups, 5);
		assertTrue(groups.isGroupExpanded(4));
		assertFalse(groups.isGroupExpanded(0));
		assertShows(groups, "正常签到退人员 1 人次\n张伟\n正常班\n08:55\n18:05\n");

		// The month before this one: a whole month in the past, its absent days counted.
		clickRow(rows(monthPage(company), R.id.lv_company_total, 2), 1);
		depart = next(SubTitleActivity.class);
		assertEquals("按月查询", text(depart, R.id.tv_depart_title));
		clickRow(rows(depart, R.id.lv_department_msg, 2), 0);
		staff = next(SubTitleActivity.class);
		final ExpandableListView monthGroups = (ExpandableListView) staff.findViewById(R.id.lv_depart_staff);
		waitForRows(monthGroups, 5);
		clickRow(monthGroups, 2);
		// 张伟, 李娜 and 陈静 were absent: a month shows the times.
		int linaRow = monthGroups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 1));
		String lina = screenText(row(monthGroups, linaRow));
		assertTrue(lina, lina.matches("李娜\n\\d+次\n"));
		String times = lina.substring(3, lina.length() - 2);
		clickRow(monthGroups, linaRow);
		SubTitleActivity status = next(SubTitleActivity.class);
		ListView records = rows(status, R.id.lv_personal_list, 1);
		assertEquals("研发部>李娜", text(status, R.id.tv_user_name));
		assertEquals("旷工次数： " + times + " 次", text(status, R.id.tv_size));
		assertEquals(Integer.parseInt(times), records.getAdapter().getCount());
		assertShows(records.getChildAt(0), "上午班\n下午班\n-\n-\n-\n-\n");
	}

	/** N1, N2: ten notices a page, the next page at the bottom, a notice's page opened. */
	@Test
	public void noticesPageAndOpen() {
		SubTitleActivity a = open(found("zhangwei"), R.id.lay_notice, SubTitleActivity.class);
		final ListView notices = rows(a, R.id.lv_notice, 10);
		assertEquals(10, notices.getAdapter().getCount());
		assertShows(notices.getChildAt(0), "关于元旦放假安排的通知\n元旦放假一天，请各部门提前安排好工作。\n2025-12-28 10:00:00\n");
		// stopping at the bottom twice before the next page arrives still brings that page
		notices.setSelection(notices.getCount() - 1);
		settle(100);
		shadowOf(notices).getOnScrollListener().onScrollStateChanged(notices, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		shadowOf(notices).getOnScrollListener().onScrollStateChanged(notices, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitForRows(notices, 12);
		// The end asks for no more. A page asked for once the last had come, but before it was
		// shown, brings the footer back as 没有更多了 until the next stop.
		waitFor("the end without a footer", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// the footer can't be selected: the list scrolls to it
				notices.scrollListBy(notices.getHeight());
				settle(100);
				shadowOf(notices).getOnScrollListener().onScrollStateChanged(notices, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
				return notices.getFooterViewsCount() == 0;
			}
		});
		assertEquals(12, notices.getCount() - notices.getFooterViewsCount());

		clickRow(notices, 0);
		SubActivityWeb web = next(SubActivityWeb.class);
		assertEquals("公告", text(web, R.id.tv_title));
		assertEquals("https://attendance.example/notice/N001.html",
				shadowOf((android.webkit.WebView) web.findViewById(R.id.wb_content)).getLastLoadedUrl());
	}

	/**
	 * The checks the record screens rest on: no month or day after now (an earlier year's later
	 * month is not after now), and only a department leader sees a department's staff.
	 */
	@Test
	public void futureDatesAndNonLeadersAreRefused() {
		MainActivity main = found("lina");
		SubTitleActivity personal = open(main, R.id.lay_personal, SubTitleActivity.class);
		ListView list = rows(personal, R.id.lv_personal, 1);
		// lina's day has two shift parts: both show, on two lines.
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.lay_more_second).getVisibility());
		assertEquals("08:25\n12:01\n正常\n13:40\n17:35\n迟到\n", withoutDate(yesterday(personal)));
		String month = text(personal, R.id.tv_month);
		Calendar next = Calendar.getInstance();
		next.add(Calendar.MONTH, 1);
		pickMonth(personal.findViewById(R.id.tv_month), next).performClick();
		waitForToast(FUTURE);
		assertEquals(month, text(personal, R.id.tv_month));
		// In March, last December is a month of the past.
		Calendar march = Calendar.getInstance();
		march.set(Calendar.MONTH, Calendar.MARCH);
		Calendar december = Calendar.getInstance();
		december.set(march.get(Calendar.YEAR) - 1, Calendar.DECEMBER, 1);
		Button ok = pickMonth(personal.findViewById(R.id.tv_month), december);
		ShowTime.now = march.getTimeInMillis();
		ok.performClick();
		ShowTime.now = System.currentTimeMillis();
		assertEquals(format("yyyy-MM", december), text(personal, R.id.tv_month));

		SubActivity company = open(main, R.id.lay_company, SubActivity.class);
		ListView days = rows(company, R.id.lv_company_total, 6);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		ShadowToast.reset();
		pickDate(company, tomorrow);
		waitForToast(FUTURE);
		assertEquals(format("yyyy-MM-dd", Calendar.getInstance()), text(company, R.id.tv_search_date));

		clickRow(days, 1);
		ListView departs = rows(next(SubTitleActivity.class), R.id.lv_department_msg, 2);
		clickRow(departs, 0);
		waitForToast("您没有查看权限");
	}

	/**
	 * The items a record or contact screen builds from a reply can be written out, as a bundle or a
	 * cache does; a day without a punch shows 未打卡 in the records table.
	 */
	@Test
	public void recordItemsSerializeAndADayWithoutPunchesIsUnpunched() throws Exception {
		JSONObject json = new JSONObject("{\"employeeName\":\"张伟\",\"className\":\"白班\",\"deptName\":\"研发部\"}");
		ObjectOutputStream out = new ObjectOutputStream(new ByteArrayOutputStream());
		out.writeObject(new EmployeeData(json));
		out.writeObject(new EmployeeItem(json));
		out.writeObject(new ClassSignItem(0, json));
		out.writeObject(new RecordItem(0, json));

		SignRecordTable table = new SignRecordTable();
		table.setJSONObject(new JSONObject("{\"data\":{\"countNum\":{\"normalTotal\":0,\"unusualTotal\":1},"
				+ "\"list\":[{\"workDate\":\"2026-12-01\",\"beginClock\":null,\"endClock\":null,\"flag\":5}]}}"));
		assertEquals("[2026-12-01, 未打卡, 未打卡, 旷工]", Arrays.toString(table.getRows().get(0)));
	}

	// ---------------------------------------------------------------- helpers

	/** Logs in, lets the punch tab write the caches the record screens read, and shows 发现. */
	private MainActivity found(String account) {
		MainActivity main = loginAndWaitForPunchTab(account);
		click(main, R.id.rb_found);
		return main;
	}

	private <T extends Activity> T open(MainActivity main, int row, Class<T> type) {
		click(main, row);
		return next(type);
	}

	private static String format(String pattern, Calendar c) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(c.getTime());
	}

	/** The list once it has at least that many rows. */
	private static ListView rows(Activity a, int id, int count) {
		return rows(a.getWindow().getDecorView(), id, count);
	}

	private static ListView rows(View root, int id, int count) {
		ListView list = (ListView) root.findViewById(id);
		waitForRows(list, count);
		return list;
	}

	private static void waitForRows(final ListView list, final int count) {
		waitFor(count + " rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getCount() - list.getFooterViewsCount() >= count
						&& list.getChildCount() > 0;
			}
		});
	}

	private static void waitForNoRows(final ListView list) {
		waitFor("no rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getCount() - list.getFooterViewsCount() == 0;
			}
		});
	}

	/** Scrolls to the last row and lets the list come to rest there, as a fling does. */
	private static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		settle(100);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle(100);
	}

	/** Whether the first row, scrolled back to, shows the text. */
	private static Callable<Boolean> rowShows(final ListView list, final String text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				list.setSelection(0);
				return list.getFirstVisiblePosition() == 0 && screenText(list.getChildAt(0)).contains(text);
			}
		};
	}

	/** My record's row of yesterday, found by its date once its month is picked (on the 1st, the month before). */
	private static View yesterday(Activity personal) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -1);
		pickMonth(personal.findViewById(R.id.tv_month), day).performClick();
		ListView list = (ListView) personal.findViewById(R.id.lv_personal);
		waitForText(list, format("MM-dd", day));
		return viewWith(list, format("MM-dd", day));
	}

	/** The texts of a row of my record after its date. */
	private static String withoutDate(View row) {
		return screenText(row).replaceFirst("^\\d\\d-\\d\\d\n", "");
	}

	/** The row at the position, scrolled into view. */
	private static View row(ListView list, int position) {
		list.setSelection(position);
		settle(100);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static void clickRow(ListView list, int position) {
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
		settle(100);
	}

	/** Opens the date picker of the day page, sets the day and taps its OK button. */
	private static void pickDate(Activity a, Calendar day) {
		a.findViewById(R.id.iv_date).performClick();
		waitFor("the date picker", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return latestDialog() instanceof DatePickerDialog && latestDialog().isShowing();
			}
		});
		DatePickerDialog picker = (DatePickerDialog) latestDialog();
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(100);
	}

	/** Opens the month wheel from the view, turns it to the month and returns its 确定. */
	private static Button pickMonth(View opener, Calendar month) {
		opener.performClick();
		settle(100);
		Dialog dialog = latestDialog();
		List<View> views = new ArrayList<View>();
		all(dialog.getWindow().getDecorView(), views);
		List<NumberPicker> wheels = new ArrayList<NumberPicker>();
		Button ok = null;
		for (View v : views) {
			if (v instanceof NumberPicker) {
				wheels.add((NumberPicker) v);
			} else if (v instanceof Button && "确定".equals(((Button) v).getText().toString())) {
				ok = (Button) v;
			}
		}
		wheels.get(0).setValue(month.get(Calendar.YEAR));
		wheels.get(1).setValue(month.get(Calendar.MONTH) + 1);
		return ok;
	}

	private static void all(View v, List<View> out) {
		out.add(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				all(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Taps the tab 按月查询 of the company record and returns its page. */
	private static View monthPage(Activity a) {
		((ViewGroup) ((ViewGroup) a.findViewById(R.id.pager_tabs)).getChildAt(0)).getChildAt(1).performClick();
		settle(100);
		Fragment host = ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.content_frame);
		for (Fragment f : host.getChildFragmentManager().getFragments()) {
			if (f instanceof SearchMonthFragment) {
				return f.getView();
			}
		}
		throw new AssertionError("no month page");
	}
}
