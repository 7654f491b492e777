/*
 * Shows the company address book as a sectioned list, plus a popup that searches the same
 * employees by name. onCreate loads the cached employee record and the cached address book.
 * onActivityCreated paints the list from that cache, then asks the server for a fresh address
 * book, and each successful reply repaints it. refreshData also flattens every section's employees
 * into data, which the popup search filters by substring. Tapping an employee or the work-group
 * entry starts SubTitleActivity with extras naming the fragment class and title to host.
 */
package com.mivebex.attendance.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.volley.Request;
import com.mivebex.attendance.R;
import com.mivebex.attendance.adapter.AddressBookListAdapter;
import com.mivebex.attendance.adapter.PopupAdapter;
import com.mivebex.attendance.app.SubTitleActivity;
import com.mivebex.attendance.client.AddressBookItem;
import com.mivebex.attendance.client.EmployeeItem;
import com.mivebex.attendance.inter.OnProtocolTaskListener;
import com.mivebex.attendance.parser.AddressBookParser;
import com.mivebex.attendance.parser.BaseParser;
import com.mivebex.attendance.parser.EmployeeParser;
import com.mivebex.attendance.request.HttpUtil;
import com.mivebex.attendance.request.RequestUrl;
import com.mivebex.attendance.utils.AppUtils;
import com.mivebex.attendance.widget.ClearEditText;
import com.mivebex.attendance.widget.PinnedHeaderListView;

import custom.android.util.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录
 * 
 */
public class AddressBookFragment extends Fragment {

	private ListView mPinnedListView;
	private View mViews;
	private LinearLayout ll_workgroup;// 企业工作组入口
	private AddressBookListAdapter sectionedAdapter;
	/**
	 * Parsed from the "employee" cache in onCreate; requestData reads the company key from it.
	 */
	private EmployeeParser emparser;
	private String companyKey;
	/**
	 * Last address book request, kept so a newer call can cancel it while its response is still
	 * pending.
	 */
	private Request<BaseParser> request;
	private ClearEditText mSearchEditText;// 搜索框
	/**
	 * Flat list of all employees across every section, rebuilt by refreshData; stays null until a
	 * non-empty address book arrives, and until then a search finds nothing.
	 */
	private List<EmployeeItem> data;
	/**
	 * Cached address book, used only for the first paint in onActivityCreated; network replies
	 * come back in their own parser.
	 */
	private AddressBookParser parser;
	private PopupAdapter popupAdapter;// 搜索弹出框适配器
	private ListView popup_listview;
	private View popup_view;
	/**
	 * Built anew on each tap of the search field, always around the same popup_view.
	 */
	private PopupWindow popupWindow;// 搜索弹出框

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		emparser = new EmployeeParser();
		emparser.setFileName("employee");
		// Reading both caches here lets onActivityCreated show the list before any network reply.
		emparser.parse(emparser.readCache());

		parser = new AddressBookParser();
		parser.setFileName("AddressBook");
		parser.parse(parser.readCache());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mViews = inflater.inflate(R.layout.fragment_addressbook, container,
				false);
		mPinnedListView = (ListView) mViews.findViewById(R.id.pinnedListView);
		ll_workgroup = (LinearLayout) mViews.findViewById(R.id.ll_workgroup);
		mSearchEditText = (ClearEditText) mViews
				.findViewById(R.id.filter_edit);
		return mViews;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter must exist before refreshData runs below, because refreshData pushes
		// sections into it.
		sectionedAdapter = new AddressBookListAdapter(getActivity());// 通讯录
		mPinnedListView.setAdapter(sectionedAdapter);
		ll_workgroup.setOnClickListener(workgroup_click);
		mPinnedListView
				.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {

					@Override
					public void onSectionClick(AdapterView<?> adapterView,
							View view, int section, long id) {

					}

					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int section, int position, long id) {
						if (sectionedAdapter != null) {
							// section and position come from the pinned-header list and index into
							// this adapter's sections, so the item is the one shown on screen.
							EmployeeItem item = (EmployeeItem) sectionedAdapter.getItem(section, position);
							Config.e("section=" + section + "///////////////position="+position);
							showAddressBookDetails(item.getEmployeeName(), item.getEmployeeKey());
						}
					}
				});

		// 搜索弹出框
		popup_view = LayoutInflater.from(getActivity()).inflate(
				R.layout.popupwindow_seach_employee, null);
		popupAdapter = new PopupAdapter(getActivity());
		// The popup's back arrow closes the popup, but only while it is showing.
		popup_view.findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(popupWindow != null && popupWindow.isShowing()){
					popupWindow.dismiss();
				}
			}
		});
		popup_listview = (ListView) popup_view.findViewById(R.id.listview1);
		popup_listview.setAdapter(popupAdapter);

		// The cached list is shown first, and a successful request then replaces it; findData only
		// wires the search field.
		refreshData(parser);
		requestData();
		findData();
	}

	private void findData() {
		mSearchEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initControls();
			}
		});
	}

	/**
	 * Makes a full-screen, focusable popup over popup_view, adds a watcher that filters on every
	 * keystroke, and shows it at the bottom of this fragment's view, which must already exist.
	 */
	private void initControls() {
		popupWindow = new PopupWindow(popup_view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// 搜索框
		EditText filter_edit1 = (EditText) popup_view
				.findViewById(R.id.filter_edit1);
		filter_edit1.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 根据输入的文字改变显示联系人列表
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.update();
		popupWindow.setAnimationStyle(R.style.popup_push_bottom);
		popupWindow.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 根据字符筛选查找数据
	 * 
	 */
	private void filterData(String filterStr) {
		// Starts empty, so an empty query or a null data leaves the popup with no rows.
		List<EmployeeItem> filterDateList = new ArrayList<EmployeeItem>();
		// 没有搜索关键字，显示空数据
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = new ArrayList<EmployeeItem>();
			popupAdapter.updateListView(filterDateList);
		} else if (data != null) {
			filterDateList.clear();
			for (EmployeeItem employee : data) {
				String name = employee.getEmployeeName();
				// contains already covers equality: for the query "an", both "an" and "Dan" match
				// and "Bo" does not.
				if (name.equals(filterStr) || name.contains(filterStr)) {
					filterDateList.add(employee);
				}
			}
		}
		popupAdapter.updateListView(filterDateList);
	}

	private void requestData() {
		// Cancels a still-pending earlier request so that only the latest reply refreshes the
		// list.
		if (request != null && !request.hasHadResponseDelivered()) {
			request.cancel();
		}
		// The cached employee record must hold employee data here, because its company key is read
		// directly.
		companyKey = emparser.getEmployeeData().getCompanyKey();
		// A fresh parser with the same cache name goes with the request; its result arrives
		// through onProtocolTaskListener, not in the field parser.
		AddressBookParser parser = new AddressBookParser();
		parser.setFileName("AddressBook");
		request = RequestUrl.getAddressBookList(companyKey, parser,
				onProtocolTaskListener);
		// If RequestUrl returns null, nothing is queued.
		if (request != null) {
			HttpUtil.addRequest(request);
		}
	}

	View.OnClickListener workgroup_click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Config.e("进入工作组界面");
			showWorkGroup();
		}
	};

	/** Request回调 */
	OnProtocolTaskListener onProtocolTaskListener = new OnProtocolTaskListener() {

		@Override
		public void onProgressUpdate(BaseParser parser) {
			// The wait dialog is dismissed on both outcomes; on failure the server message is
			// shown and the current list stays.
			AppUtils.dismiss();
			if (parser.getCode() != BaseParser.SUCCESS) {
				AppUtils.showErrorMsg(getActivity(), parser.getMsg());

			} else {
				refreshData((AddressBookParser) parser);
			}
		}
	};

	/**
	 * 刷新数据
	 * 
	 */
	private void refreshData(AddressBookParser parser) {
		// A missing or empty list leaves both the adapter and data untouched, so a blank reply
		// does not wipe what is shown.
		if (parser != null && parser.getList() != null
				&& parser.getList().size() > 0) {
			List<AddressBookItem> ablist = parser.getList();
			sectionedAdapter.updateListView(ablist);
			// Rebuilt from scratch: sections with 3, 2 and 0 employees give a data list of 5
			// entries.
			data = new ArrayList<EmployeeItem>();
			for (AddressBookItem section : ablist) {
				if (section.getAbitem() != null
						&& section.getAbitem().size() > 0) {
					data.addAll(section.getAbitem());
				}
			}
		}
	}

	/** 同事信息  */
	private void showAddressBookDetails(String empname,String employeeKey) {
		// The extras name ColleagueFragment and a title for SubTitleActivity to host, and pass the
		// employee's name and key along for that fragment.
		Intent intent = new Intent(getActivity(), SubTitleActivity.class);
		intent.putExtra("key_fragment_type",
				ColleagueFragment.class.getName());
		intent.putExtra("key_title", "同事信息");
		intent.putExtra("EmployeeName", empname);
		intent.putExtra("EmployeeKey", employeeKey);
		getActivity().startActivity(intent);
	}

	/** 企业工作组 */
	private void showWorkGroup() {
		// Same hosting scheme as above, but with WorkGroupFragment and no employee extras.
		Intent intent = new Intent(getActivity(), SubTitleActivity.class);
		intent.putExtra("key_fragment_type", WorkGroupFragment.class.getName());
		intent.putExtra("key_title", "企业工作组");
		startActivity(intent);
	}
}
