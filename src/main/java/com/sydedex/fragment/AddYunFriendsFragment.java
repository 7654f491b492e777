/*
 * Searches users by name through the attendance server and lists the matches, each with an add
 * button. Adding takes two steps: the friend request goes to the attendance server first, and only
 * after it succeeds is a chat invitation sent with EMContactManager. A new search cancels one
 * still waiting, while add requests run independently and each answer is tied to its own item.
 * Every request shows the wait dialog, and each listener dismisses it first.
 */
package com.sydedex.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.sydedex.client.YunFriendsItem;
import com.sydedex.parser.YunFriendsParser;
import com.mivebex.attendance.R;
import com.mivebex.attendance.app.AttendanceApp;
import com.mivebex.attendance.inter.OnProtocolTaskListener;
import com.mivebex.attendance.parser.BaseParser;
import com.mivebex.attendance.request.HttpUtil;
import com.mivebex.attendance.request.RequestUrl;
import com.mivebex.attendance.utils.AppUtils;

import custom.android.util.Config;

import java.util.List;

/**
 * 添加好友：finds users by name (pinyin or Chinese) and sends a friend request to one of them, to the
 * attendance server and, as an invitation, through the chat server; the other user answers it in
 * 申请与通知.
 */
public class AddYunFriendsFragment extends Fragment implements View.OnClickListener {
	private View mViews;
	private EditText et_findfriends;
	private ListView lv_addyunfriends;
	private FriendsAdapter adapter;
	/**
	 * Null when the session was not valid in onCreate; it is also sent as the requester of every
	 * add request.
	 */
	private String ownerUser;
	private Request<BaseParser> request;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (AttendanceApp.isSessionValid(getActivity(), true)) {
			ownerUser = AttendanceApp.getCurrentUser().getName();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mViews = inflater.inflate(R.layout.fragment_addyunfriends, container, false);
		et_findfriends = (EditText) mViews.findViewById(R.id.et_findfriends);
		lv_addyunfriends = (ListView) mViews.findViewById(R.id.lv_addyunfriends);
		mViews.findViewById(R.id.iv_find_friends).setOnClickListener(this);
		return mViews;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new FriendsAdapter();
		lv_addyunfriends.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_find_friends:
			findFriends(et_findfriends.getText().toString().trim());
			break;
		}
	}

	/** 查找用户 */
	private void findFriends(String searchStr) {
		if (TextUtils.isEmpty(searchStr)) {
			Toast.makeText(getActivity(), R.string.input_keyword, Toast.LENGTH_SHORT).show();
			return;
		}
		// Cancelling the earlier search that has no answer yet keeps its late reply from replacing
		// the list of the latest one.
		if (request != null && !request.hasHadResponseDelivered()) {
			request.cancel();
		}
		request = RequestUrl.findByNameFriendsList(searchStr, new YunFriendsParser(), findListener);
		// RequestUrl may return no request, and then nothing is shown or sent.
		if (request != null) {
			AppUtils.show_wait_msg(getActivity(), getString(R.string.wait_please));
			HttpUtil.addRequest(request);
		}
	}

	private OnProtocolTaskListener findListener = new OnProtocolTaskListener() {

		@Override
		public void onProgressUpdate(BaseParser parser) {
			AppUtils.dismiss();
			if (parser.getCode() != BaseParser.SUCCESS) {
				AppUtils.showErrorMsg(getActivity(), parser.getMsg());
				return;
			}
			List<YunFriendsItem> list = ((YunFriendsParser) parser).getList();
			// An empty or missing result still goes to the adapter below, so the old matches
			// disappear along with the toast.
			if (list == null || list.size() == 0) {
				Toast.makeText(getActivity(), "没有找到该用户", Toast.LENGTH_SHORT).show();
			}
			adapter.setList(list);
		}
	};

	/** 添加好友 */
	private void addFriend(final YunFriendsItem item) {
		// Compares the result's user name with the signed-in user's name taken in onCreate.
		if (TextUtils.equals(item.getUserName(), ownerUser)) {
			Toast.makeText(getActivity(), "不能添加自己为好友", Toast.LENGTH_SHORT).show();
			return;
		}
		// A chat user name that is empty or the text "null" means the user has no chat account, so
		// no invitation could reach them.
		if (TextUtils.isEmpty(item.getChatUserName()) || item.getChatUserName().equals("null")) {
			Toast.makeText(getActivity(), "该用户没有注册聊天账户，不能添加。", Toast.LENGTH_SHORT).show();
			return;
		}
		// The answer goes with the user it was asked for, also when several requests are under way.
		Request<BaseParser> addRequest = RequestUrl.addFriendsRequest(ownerUser, item.getChatUserName(),
				new YunFriendsParser(), new OnProtocolTaskListener() {

					@Override
					public void onProgressUpdate(BaseParser parser) {
						AppUtils.dismiss();
						if (parser.getCode() != BaseParser.SUCCESS) {
							AppUtils.showErrorMsg(getActivity(), parser.getMsg());
							return;
						}
						// Runs only after the attendance server accepted the request; if the chat
						// invitation then fails, the user sees the not-connected message although
						// the attendance request was already sent.
						try {
							EMContactManager.getInstance().addContact(item.getChatUserName(),
									getString(R.string.Request_to_add_you_as_a_friend));
							Toast.makeText(getActivity(), "发送请求成功，等待对方验证", Toast.LENGTH_SHORT).show();
						} catch (EaseMobException e) {
							Config.e("发送好友请求失败：" + e.getMessage());
							Toast.makeText(getActivity(), R.string.Is_not_yet_connected_to_the_server, Toast.LENGTH_SHORT).show();
						}
					}
				});
		if (addRequest != null) {
			AppUtils.show_wait_msg(getActivity(), getString(R.string.wait_please));
			HttpUtil.addRequest(addRequest);
		}
	}

	/** 查找结果: the name and an add button. */
	private class FriendsAdapter extends BaseAdapter {
		private List<YunFriendsItem> mListData;

		void setList(List<YunFriendsItem> list) {
			mListData = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list, as before the first search, gives no rows; getItem is called only for
			// positions below this count.
			return mListData != null ? mListData.size() : 0;
		}

		@Override
		public YunFriendsItem getItem(int position) {
			return mListData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_addyunfriends_child, parent, false);
			}
			final YunFriendsItem item = getItem(position);
			((TextView) convertView.findViewById(R.id.tv_addyunfriends)).setText(item.getUserName());
			// The listener is set again on each bind, because a recycled row would otherwise still
			// add the item it showed before.
			convertView.findViewById(R.id.bt_addyunfriends).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addFriend(item);
				}
			});
			return convertView;
		}
	}
}
