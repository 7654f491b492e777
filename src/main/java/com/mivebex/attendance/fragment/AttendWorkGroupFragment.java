/*
 * Lists the company's public work groups, lets the user filter them by name, and joins a chosen
 * group's chat. onCreate loads the cached employee record and, when a session exists, the current
 * user's chat id and name. Every onResume requests the public group list again. Two lists share
 * the layout: lv_group_user shows all groups and lv_search_user shows the filter results, and
 * typing or tapping an item swaps their visibility. Both kinds of network reply reach one
 * listener, which tells them apart by parser type: a group list refreshes the adapter, and a join
 * result opens the group chat.
 */
package com.mivebex.attendance.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.mivebex.attendance.R;
import com.mivebex.attendance.adapter.WorkGroupAdapter;
import com.mivebex.attendance.app.AttendanceApp;
import com.mivebex.attendance.client.WorkGroup;
import com.mivebex.attendance.inter.OnProtocolTaskListener;
import com.mivebex.attendance.parser.BaseParser;
import com.mivebex.attendance.parser.EmployeeParser;
import com.mivebex.attendance.parser.WorkGroupListParser;
import com.mivebex.attendance.parser.WorkGroupParser;
import com.mivebex.attendance.request.HttpUtil;
import com.mivebex.attendance.request.RequestUrl;
import com.mivebex.attendance.utils.AppUtils;
import com.mivebex.attendance.utils.JumpUtils;
import com.mivebex.attendance.widget.ClearEditText;

import custom.android.util.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * 加入工作组
 * 
 */
public class AttendWorkGroupFragment extends Fragment implements View.OnClickListener {

	private View mViews;
	private EmployeeParser emparser;
	private String companyKey;
	private WorkGroupListParser parser;
	private Request<BaseParser> request;
	/**
	 * Both adapters are built alike with this fragment passed in; groupAdapter backs the full list
	 * and searchAdapter the filter results.
	 */
	private WorkGroupAdapter groupAdapter, searchAdapter;
	private List<WorkGroup> groupList;
	private ListView lv_group_user, lv_search_user;
	private ClearEditText ev_workgroup_name;
	/**
	 * owner and userName stay null when onCreate finds no valid session.
	 */
	private String mUserKey, owner, userName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		emparser = new EmployeeParser();
		emparser.setFileName("employee");
		emparser.parse(emparser.readCache());
		if (AttendanceApp.isSessionValid(getActivity(), true)) {
			owner = AttendanceApp.getCurrentUser().getChatUserId();// 环信id
			userName = AttendanceApp.getCurrentUser().getUserName();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mViews = inflater.inflate(R.layout.fragment_addworkgroup, container,
				false);
		initView();
		return mViews;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		ev_workgroup_name.setOnClickListener(this);
		ev_workgroup_name.addTextChangedListener(textWatcher);

		groupAdapter = new WorkGroupAdapter(getActivity(), 1, this);
		lv_group_user.setAdapter(groupAdapter);
		lv_group_user.setOnItemClickListener(onItemClickListener);

		searchAdapter = new WorkGroupAdapter(getActivity(), 1, this);
		lv_search_user.setAdapter(searchAdapter);
		lv_search_user.setOnItemClickListener(onItemClickListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Requesting in onResume refreshes the groups each time the screen returns to the front.
		requestData();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void initView() {
		ev_workgroup_name = (ClearEditText) mViews
				.findViewById(R.id.ev_group_search);
		lv_group_user = (ListView) mViews.findViewById(R.id.lv_workgroup);
		lv_search_user = (ListView) mViews
				.findViewById(R.id.lv_search_workgroup);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ev_group_search:
			// A click on the search field runs the filter again on its current text.
			filterData(ev_workgroup_name.getText().toString());
			break;
		default:
			break;
		}
	}

	private void requestData() {
		// Cancels a still-pending earlier list request so that only the latest reply updates the
		// adapter.
		if (request != null && !request.hasHadResponseDelivered()) {
			request.cancel();
		}
		companyKey = emparser.getEmployeeData().getCompanyKey();
		String pk = null;
		// Without a valid session, pk stays null and is passed on as is.
		if (AttendanceApp.isSessionValid(getActivity(), false)) {
			pk = AttendanceApp.getCurrentUser().getPk();
		}
		parser = new WorkGroupListParser(1);
		parser.setFileName("public");
		request = RequestUrl.getPublicWorkGroup(companyKey, pk, parser,
				onProtocolTaskListener);
		if (request != null) {
			// The wait dialog opens only when a request is actually queued; onProtocolTaskListener
			// dismisses it.
			AppUtils.show_wait_msg(getActivity(), getString(R.string.wait_please));
			HttpUtil.addRequest(request);
		}
	}

	/** 刷新数据 */
	private void refreshData(WorkGroupListParser parser) {
		// groupList always takes the reply's groups, which the filter then searches; the visible
		// adapter changes only when that list has entries.
		groupList = parser.getPublicGroups();
		if (groupList != null && groupList.size() > 0) {
			groupAdapter.setList(groupList);
		}
	}

	/**
	 * 根据字符筛选查找数据
	 * 
	 */
	private void filterData(String filterStr) {
		// An empty query clears the results and shows the full list again; otherwise groups whose
		// name contains the query are kept, so "al" keeps "Sales".
		List<WorkGroup> filterDateList = new ArrayList<WorkGroup>();
		// 没有搜索关键字，显示空数据
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = new ArrayList<WorkGroup>();
			searchAdapter.setList(filterDateList);
			lv_group_user.setVisibility(View.VISIBLE);
			lv_search_user.setVisibility(View.INVISIBLE);
		} else if (groupList != null) {
			filterDateList.clear();
			for (WorkGroup group : groupList) {
				String name = group.getGroupName();
				if (name.equals(filterStr) || name.contains(filterStr)) {
					filterDateList.add(group);
				}
			}
		}
		searchAdapter.setList(filterDateList);
	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Any text change shows the results list first; filterData switches back only when the
			// text becomes empty.
			lv_group_user.setVisibility(View.INVISIBLE);
			lv_search_user.setVisibility(View.VISIBLE);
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
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Tapping an item in either list hides the results and shows the full list again.
			if (searchAdapter != null) {
				lv_group_user.setVisibility(View.VISIBLE);
				lv_search_user.setVisibility(View.INVISIBLE);
			}
		}
	};

	/** Request回调 */
	private OnProtocolTaskListener onProtocolTaskListener = new OnProtocolTaskListener() {

		@Override
		public void onProgressUpdate(BaseParser parser) {
			// The wait dialog is dismissed on both outcomes, and a failure shows the server
			// message.
			AppUtils.dismiss();
			if (parser.getCode() != BaseParser.SUCCESS) {
				AppUtils.showErrorMsg(getActivity(), parser.getMsg());

			} else {
				// The parser type tells which request answered: the list request uses
				// WorkGroupListParser, and addGroup uses WorkGroupParser.
				if (parser instanceof WorkGroupListParser) {
					refreshData((WorkGroupListParser) parser);
				} else if (parser instanceof WorkGroupParser) {
					WorkGroupParser workparser = (WorkGroupParser) parser;
					if (workparser.getGroup() != null) {
						Config.e("3--聊天的对象为："
								+ workparser.getGroup().getGroupId());
						// Opens the joined group's chat as the current user, using the group name
						// and id with the "chatgroups" type.
						JumpUtils.jumpChat(getActivity(), userName, workparser
								.getGroup().getGroupName(), workparser.getGroup()
								.getGroupId(), "chatgroups");
					}
				}
			}
		}
	};

	/********************************** 外部调用 ****************************************/
	/**
	 * 加入工作组
	 *
	 */
	public void addGroup(String groupKey) {
		// An empty key sends nothing. The join request is kept only in a local variable, so
		// requestData's cancel never reaches it, and the chat id read in onCreate goes along as
		// owner.
		if (!TextUtils.isEmpty(groupKey)) {
			WorkGroupParser parser = new WorkGroupParser();
			Request<BaseParser> request = RequestUrl.JoinWorkGroupChatList(
					owner, groupKey, parser, onProtocolTaskListener);
			if (request != null) {
				AppUtils.show_wait_msg(getActivity(), getString(R.string.wait_please));
				HttpUtil.addRequest(request);
			}
		}
	}
}
