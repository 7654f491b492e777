/*
 * Looks up groups by number on the attendance server and lists their names. A tap opens the
 * group's chat at once if the reply marked it joined; otherwise it asks the server to join it
 * first. One listener serves both the search and the join and tells them apart by parser type: a
 * GroupListParser refreshes the list and a WorkGroupParser opens the joined group's chat.
 * groupList and the adapter are filled side by side, so a row position is also the index of its
 * WorkGroup.
 */
package com.sydedex.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.sydedex.parser.GroupListParser;
import com.mivebex.attendance.R;
import com.mivebex.attendance.app.AttendanceApp;
import com.mivebex.attendance.client.WorkGroup;
import com.mivebex.attendance.inter.OnProtocolTaskListener;
import com.mivebex.attendance.parser.BaseParser;
import com.mivebex.attendance.parser.WorkGroupParser;
import com.mivebex.attendance.request.HttpUtil;
import com.mivebex.attendance.request.RequestUrl;
import com.mivebex.attendance.utils.AppUtils;
import com.mivebex.attendance.utils.JumpUtils;

import custom.android.util.Config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 加入群：the user types a group number and searches (the keyboard's search key); the groups found
 * are listed, and a tap joins the group (unless already in it) and opens its chat.
 */
public class AttendQunGroupFragment extends Fragment {

	private View mViews;
	private EditText ev_qungroup_search;
	private ListView lv_qungroup;
	private ArrayAdapter<String> adapter;
	/**
	 * Kept in the adapter's order, because onItemClick reads it by the tapped position.
	 */
	private List<WorkGroup> groupList = new ArrayList<WorkGroup>();
	private Request<BaseParser> request;
	private String owner, userName;

	/**
	 * owner (the chat user id) and userName are set only when the session is valid. The join sends
	 * owner, and the chat jump uses userName.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (AttendanceApp.isSessionValid(getActivity(), true)) {
			owner = AttendanceApp.getCurrentUser().getChatUserId();// 环信id
			userName = AttendanceApp.getCurrentUser().getUserName();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mViews = inflater.inflate(R.layout.fragment_add_qungroup, container, false);
		ev_qungroup_search = (EditText) mViews.findViewById(R.id.ev_qungroup_search);
		lv_qungroup = (ListView) mViews.findViewById(R.id.lv_qungroup);
		return mViews;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new ArrayAdapter<String>(getActivity(), R.layout.item_yunfriends_child, R.id.tv_yunfriends,
				new ArrayList<String>());
		lv_qungroup.setAdapter(adapter);
		lv_qungroup.setOnItemClickListener(onItemClickListener);
		ev_qungroup_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action starts a lookup; returning false for other
				// actions leaves them to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					requestData(v.getText().toString().trim());
					return true;
				}
				return false;
			}
		});
	}

	/** 按群号查找群组; an empty number searches nothing. */
	private void requestData(String groupId) {
		if (TextUtils.isEmpty(groupId)) {
			return;
		}
		// An earlier search still waiting is cancelled so its reply cannot overwrite the list for
		// the new number.
		if (request != null && !request.hasHadResponseDelivered()) {
			request.cancel();
		}
		request = RequestUrl.getGroupName(groupId, new GroupListParser(), onProtocolTaskListener);
		if (request != null) {
			AppUtils.show_wait_msg(getActivity(), getString(R.string.wait_please));
			HttpUtil.addRequest(request);
		}
	}

	/** 刷新数据：the reply's "data" array of groups. */
	private void refreshData(GroupListParser parser) {
		// Both lists are cleared together before refilling so their indices stay aligned; a failed
		// search never reaches here and keeps the old list.
		groupList.clear();
		adapter.clear();
		JSONArray array = parser.getObj().optJSONArray("data");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				// For example, a reply with two groups fills indices 0 and 1 in both lists, so
				// tapping the second row uses groupList.get(1).
				WorkGroup group = new WorkGroup(array.optJSONObject(i));
				groupList.add(group);
				adapter.add(group.getGroupName());
			}
		}
		// The toast shows when the reply has no data array or an empty one.
		if (groupList.isEmpty()) {
			Toast.makeText(getActivity(), "没有找到该群", Toast.LENGTH_SHORT).show();
		}
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			WorkGroup group = groupList.get(position);
			// getIsJoin comes from the search reply, so a group joined since that search still
			// goes through addGroup.
			if (group.getIsJoin()) {
				JumpUtils.jumpChat(getActivity(), userName, group.getGroupName(), group.getGroupId(), "chatgroups");
			} else {
				addGroup(group.getGroupId());
			}
		}
	};

	/**
	 * 加入群组
	 */
	private void addGroup(String groupKey) {
		WorkGroupParser parser = new WorkGroupParser();
		// This join request is held only in a local, so a later search does not cancel it; its
		// reply comes to the same onProtocolTaskListener.
		Request<BaseParser> request = RequestUrl.JoinWorkGroupChatList(owner, groupKey, parser, onProtocolTaskListener);
		if (request != null) {
			AppUtils.show_wait_msg(getActivity(), getString(R.string.wait_please));
			HttpUtil.addRequest(request);
		}
	}

	/** Request回调 */
	private OnProtocolTaskListener onProtocolTaskListener = new OnProtocolTaskListener() {

		@Override
		public void onProgressUpdate(BaseParser parser) {
			// Closes the wait dialog of either request before the result is handled.
			AppUtils.dismiss();
			if (parser.getCode() != BaseParser.SUCCESS) {
				AppUtils.showErrorMsg(getActivity(), parser.getMsg());
			} else if (parser instanceof GroupListParser) {
				refreshData((GroupListParser) parser);
			} else if (parser instanceof WorkGroupParser) {
				// The chat opens with the group as the join reply returns it, not with the list
				// entry.
				WorkGroup group = ((WorkGroupParser) parser).getGroup();
				Config.e("加入群组：" + group.getGroupId());
				JumpUtils.jumpChat(getActivity(), userName, group.getGroupName(), group.getGroupId(), "chatgroups");
			}
		}
	};
}
