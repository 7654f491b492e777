/*
 * Lists the logged-in user's chat friends, filters them from a search box and opens the detail,
 * add-friend and group-chat screens. requestData fetches the list for ownerUser. The response runs
 * through onProtocolTaskListener into refreshData, which keeps the full list in yunFriends_List
 * and hands it to the adapter. Typing in cet_yunfriends calls yunfriendsData, which filters that
 * stored list rather than whatever the adapter currently shows. Tapping a row passes its user name
 * and chat user id to YunFriendsColleagueFragment as SubTitleActivity extras.
 */
package com.sydedex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Request;
import com.sydedex.adapter.YunFriendsListAdapter;
import com.sydedex.client.YunFriendsItem;
import com.sydedex.parser.YunFriendsParser;
import com.mivebex.attendance.R;
import com.mivebex.attendance.app.AttendanceApp;
import com.mivebex.attendance.app.SubTitleActivity;
import com.mivebex.attendance.inter.OnProtocolTaskListener;
import com.mivebex.attendance.parser.BaseParser;
import com.mivebex.attendance.parser.EmployeeParser;
import com.mivebex.attendance.request.HttpUtil;
import com.mivebex.attendance.request.RequestUrl;
import com.mivebex.attendance.utils.AppUtils;
import com.mivebex.attendance.widget.ClearEditText;

import custom.android.util.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * 通道,好友显示类
 */
public class YunFriendsFragment extends Fragment implements View.OnClickListener{
	private View mViews;
	private String companyKey;
	private EmployeeParser emparser;
	private LinearLayout ll_add_newfriends;
	private LinearLayout ll_groupchat;
	private ClearEditText cet_yunfriends;
	private ListView ll_yunFriendsListView;
	/**
	 * Logged-in user name, null if the session check fails; it is still passed to the list request
	 * either way.
	 */
	private String ownerUser;
	private ImageView mRightView;
	/**
	 * Last list request, kept so a newer requestData call can cancel one that has not answered
	 * yet.
	 */
	private Request<BaseParser> request;
	private YunFriendsListAdapter adapter;
	/** 通道好友列表*/
	private List<YunFriendsItem> yunFriends_List;
	
	OnProtocolTaskListener onProtocolTaskListener = new OnProtocolTaskListener() {

		@Override
		public void onProgressUpdate(BaseParser parser) {

			AppUtils.dismiss();

			// The parser is used before any null check; on success it is the YunFriendsParser
			// built in requestData, so the cast holds.
			if (parser.getCode() != BaseParser.SUCCESS) {
				AppUtils.showErrorMsg(getActivity(), parser.getMsg());
			} else {
				refreshData((YunFriendsParser) parser);
			}

		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		emparser = new EmployeeParser();
		emparser.setFileName("employee");
		emparser.parse(emparser.readCache());
		if (AttendanceApp.isSessionValid(getActivity(), true)) {
			ownerUser = AttendanceApp.getCurrentUser().getName();
			
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mViews = inflater.inflate(R.layout.fragment_yunfriends, container, false);

		ll_yunFriendsListView = (ListView) mViews.findViewById(R.id.ll_yunFriendsListView);
		ll_add_newfriends = (LinearLayout) mViews.findViewById(R.id.ll_add_newfriends);
		ll_groupchat = (LinearLayout) mViews.findViewById(R.id.ll_groupchat);
		cet_yunfriends = (ClearEditText) mViews.findViewById(R.id.cet_yunfriends);
		return mViews;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created before requestData and findData, so neither the response handler nor the text
		// watcher finds the adapter null.
		adapter = new YunFriendsListAdapter(getActivity());
		ll_yunFriendsListView.setAdapter(adapter);
		ll_yunFriendsListView.setOnItemClickListener(ItemClickListener);
		ll_add_newfriends.setOnClickListener(this);
		ll_groupchat.setOnClickListener(this);
		
		// 通道等信息
     	requestData();
		
		//根据输入框输入值的改变来过滤搜索
     	findData();
		
	}
	
	private void findData() {
		// The watcher refilters on every change, including clearing the box, which brings back the
		// full stored list.
		cet_yunfriends.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				yunfriendsData(s.toString());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// onResume also runs right after the first onActivityCreated, so the first display queues
		// two requests and the second cancels the first if it has not answered. Later resumes
		// refresh the list.
		requestData();
	}
	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * @param filterStr
	 */
	private void yunfriendsData(String filterStr) {
		List<YunFriendsItem> yunFriendsList = new ArrayList<YunFriendsItem>();
		// An empty query shows the stored list itself; before any response arrives that list is
		// still null.
		if (TextUtils.isEmpty(filterStr)) {
			yunFriendsList = yunFriends_List;
			adapter.updateListView(yunFriendsList);
		} else if (yunFriends_List != null) {
			yunFriendsList.clear();
			for (YunFriendsItem yunFriendsItem : yunFriends_List) {
				String userName = yunFriendsItem.getUserName();
				// This is a case-sensitive substring test on userName: the query "li" keeps "li"
				// and "zhangli" but not "Li".
				if (userName.equals(filterStr) || userName.contains(filterStr)) {
					yunFriendsList.add(yunFriendsItem);
				}
			}
		}
		adapter.updateListView(yunFriendsList);
	}
	
	/**
	 * 请求同通道列表信息
	 */
	private void requestData() {
		if (request != null && !request.hasHadResponseDelivered()) {
			request.cancel();
		}

		YunFriendsParser parser = new YunFriendsParser();

		// The list is requested for ownerUser, the name read in onCreate.
		request = RequestUrl.getYunFriendsList(ownerUser, parser, onProtocolTaskListener);

		if (request != null) {
			HttpUtil.addRequest(request);
		}

	}
	
	/**
	 * 刷新通道列表信息
	 * @param parser
	 */
	private void refreshData(YunFriendsParser parser) {
		// Only a non-empty list replaces yunFriends_List; a null or empty reply leaves both the
		// stored list and the adapter as they were.
		if (null != parser && null != parser.getList()) {
			if (parser.getList().size() >0) {
				yunFriends_List = parser.getList();
				adapter.addList(yunFriends_List);
			}
		}
	}
	
	/**
	 * 查看通讯录详细信息
	 * @param empname 雇员姓名
	 * @param charUserId 同事userid
	 */
	private void showAddressBookDetails(String empname, String charUserId) {
		Config.e("雇员name："+ empname +"-----charUserId"+ charUserId);
		// YunFriendsColleagueFragment reads "CharUserId" in its onCreate to request the colleague;
		// "EmployeeName" is sent along as well.
		Intent intent = new Intent(getActivity(), SubTitleActivity.class);
		intent.putExtra("key_fragment_type",
				YunFriendsColleagueFragment.class.getName());
		intent.putExtra("key_title", "同事信息");
		intent.putExtra("EmployeeName", empname);
		intent.putExtra("CharUserId", charUserId);
		getActivity().startActivity(intent);
	}
	
	AdapterView.OnItemClickListener ItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			if (null != adapter) {
				// The row comes from the adapter, not from yunFriends_List, so it follows
				// whichever list the adapter was last given, filtered or not. The friend's user
				// name is sent as the employee name.
				YunFriendsItem item = adapter.getItem(position);
				String empname = item.getUserName();
				String charUserId = item.getChatUserId();
				showAddressBookDetails(empname, charUserId);
			}
		}
	};
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_add_newfriends://加好友
			addNewYunFriends();
			break;
		case R.id.ll_groupchat://加群聊
			showGroupChat();
			break;
		}
	}
	
	private void addNewYunFriends(){
		// The add-friend and group-chat screens use the same SubTitleActivity launch and differ
		// only in fragment class and title.
		Intent intent = new Intent(getActivity(), SubTitleActivity.class);
		intent.putExtra("key_fragment_type",
				AddYunFriendsFragment.class.getName());
		intent.putExtra("key_title", "添加好友");
		startActivity(intent);
	}
	
	private void showGroupChat(){
		Config.e("进入聊天的界面");
		Intent intent = new Intent(getActivity(), SubTitleActivity.class);
		intent.putExtra("key_fragment_type",
				GroupChatFragment.class.getName());
		intent.putExtra("key_title", "群聊");
		startActivity(intent);
	}

}
