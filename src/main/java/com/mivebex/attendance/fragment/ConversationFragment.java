/*
 * Builds one list that mixes chat conversations with stored invite messages, newest first, and
 * handles taps on its rows. onCreate loads the cached employee and address-book data.
 * onActivityCreated gives the address book to the adapter and registers this fragment with
 * AttendanceApp as the conversation listener. Both onResume and that listener callback rebuild the
 * list through refresh. A tap on a conversation opens SubActivityChat with extras for a person or
 * a group, and group taps also start a member request whose result lands in a field. A long press
 * offers deletion through the chat manager and the invite DAO.
 */
package com.mivebex.attendance.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.sydedex.client.InviteMessage;
import com.sydedex.db.InviteMessgeDao;
import com.sydedex.fragment.WorkGroupChatFragment;
import com.mivebex.attendance.R;
import com.mivebex.attendance.adapter.ConversationAdapter;
import com.mivebex.attendance.app.AttendanceApp;
import com.mivebex.attendance.app.SubActivityChat;
import com.mivebex.attendance.client.AddressBookItem;
import com.mivebex.attendance.client.EmployeeItem;
import com.mivebex.attendance.inter.OnConversationListener;
import com.mivebex.attendance.inter.OnProtocolTaskListener;
import com.mivebex.attendance.parser.AddressBookParser;
import com.mivebex.attendance.parser.BaseParser;
import com.mivebex.attendance.parser.DisplayItem;
import com.mivebex.attendance.parser.EmployeeParser;
import com.mivebex.attendance.parser.GroupUserParser;
import com.mivebex.attendance.request.HttpUtil;
import com.mivebex.attendance.request.RequestUrl;
import com.mivebex.attendance.utils.AppUtils;
import com.mivebex.attendance.utils.Base32Utils;

import custom.android.util.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

/***
 * 会话列表界面
 *
 */
public class ConversationFragment extends Fragment implements OnConversationListener {

	private View mView;
	private ListView mListView;
	private List<AddressBookItem> abList;
	private ConversationAdapter adapter;
	/**
	 * Cleared and refilled on every refresh, so it only ever holds conversations from the latest
	 * load.
	 */
	private List<EMConversation> conversationList = new ArrayList<EMConversation>();
	private List<InviteMessage> invitemessageList = new ArrayList<InviteMessage>();
	/**
	 * Holds the merged, sorted rows; the same list instance is handed to the adapter on each
	 * refresh.
	 */
	private List<DisplayItem> mList = new ArrayList<DisplayItem>();
	private Request<BaseParser> request;
	private List<DisplayItem> list;
	private String companyKey;
	private EmployeeParser emparser;
	private AddressBookParser abParser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // The employee cache must be parsed here, because requestGroupData later reads the
		 // company key from emparser.
		 emparser = new EmployeeParser();
		emparser.setFileName("employee");
		emparser.parse(emparser.readCache());
		abParser = new AddressBookParser();
		abParser.setFileName("AddressBook");
		abParser.parse(abParser.readCache());
		// This list goes to the adapter and is scanned on every tap to find the employee whose
		// chat user name matches the conversation.
		abList = abParser.getList();
		Config.e("得到通讯录列表为===" + abList);

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_conversation, container,
				false);
		mListView = (ListView) mView.findViewById(R.id.lv_conversation);

		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Registering here lets OnConversationListener trigger refresh while the fragment is
		// attached.
		AttendanceApp.setConversationListener(this);
		// The adapter has to exist before onResume runs, because refresh ends in adapter.setList.
		adapter = new ConversationAdapter(getActivity(),abList);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(onItemClickListener);
		mListView.setOnItemLongClickListener(onItemLongClickListener);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	/**
	 * 删除会话
	 * 
	 * @param position
	 */
	private void deleteConversation(int position) {

		// Each row's data is either an EMConversation or an InviteMessage; other types are only
		// removed from the adapter.
		Object object = adapter.getItem(position).getData();
		if (object instanceof EMConversation) {
			EMConversation tobeDeleteCons = (EMConversation) object;
			EMChatManager.getInstance().deleteConversation(
					tobeDeleteCons.getUserName(), tobeDeleteCons.isGroup(),
					false);

			// Invite messages stored under the same user name are deleted together with the
			// conversation.
			InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(getActivity());
			inviteMessgeDao.deleteMessage(tobeDeleteCons.getUserName());
		} else if (object instanceof InviteMessage) {
			InviteMessage tobeDeleteCons = (InviteMessage) object;
			InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(getActivity());
			inviteMessgeDao.deleteMessage(tobeDeleteCons.getFrom());
		}
		// The row is removed from the adapter directly, without reloading the whole list.
		adapter.deleteItem(position);
	}

	/**
	 * 刷新页面
	 */
	public void refresh() {
		initConversationList();
	}

	/**
	 * 获取所有会话
	 * 
	 */
	private List<EMConversation> loadConversationsWithRecentChat() {
		Hashtable<String, EMConversation> conversations = EMChatManager
				.getInstance().getAllConversations();
		Config.e("得到的集合的长度为====" + conversations.size());
		List<EMConversation> list = new ArrayList<EMConversation>();
		// Locking the Hashtable blocks its synchronized methods while its values are iterated.
		synchronized (conversations) {
			for (EMConversation conversation : conversations.values()) {
				// Conversations with no messages are left out, which keeps getLastMessage in
				// initConversationList from running on an empty conversation.
				if (conversation.getAllMessages().size() != 0) {
					list.add(conversation);
				}
			}
		}
		Config.e("得到的会话集合为============" + list);
		return list;
	}

	private void initConversationList() {
		conversationList.clear();
		conversationList.addAll(this.loadConversationsWithRecentChat());
		invitemessageList.clear();
		invitemessageList.addAll(InviteMessgeDao.getInstance().getMessagesList());
		List<DisplayItem> list = new ArrayList<DisplayItem>();
		for (EMConversation con : conversationList) {
			Config.e("--得到的会话对象为===----" + con.getUserName());
			// Type 0 marks a conversation, and its sort time is the time of its last message.
			DisplayItem msg = new DisplayItem(0, con.getLastMessage()
					.getMsgTime(), con);
			list.add(msg);
		}

		for (InviteMessage con : invitemessageList) {
			// Type 1 marks an invite message, sorted by the invite's own time.
			DisplayItem msg = new DisplayItem(1, con.getTime(), con);
			list.add(msg);
		}

		// Each row is paired with its time so the comparator can sort on the pair's first value
		// alone.
		List<Pair<Long, DisplayItem>> sortList = new ArrayList<Pair<Long, DisplayItem>>();
		for (DisplayItem item : list) {
			sortList.add(new Pair<Long, DisplayItem>(item.getTime(), item));
		}
		try {
			sortConversationByLastChatTime(sortList);
		} catch (Exception e) {
			e.printStackTrace();
		}

		mList.clear();
		for (Pair<Long, DisplayItem> sortconversion : sortList) {
			mList.add(sortconversion.second);
		}
		adapter.setList(mList);

	}

	private void sortConversationByLastChatTime(
			List<Pair<Long, DisplayItem>> conversationList) {
		Collections.sort(conversationList,
				new Comparator<Pair<Long, DisplayItem>>() {
					@Override
					public int compare(Pair<Long, DisplayItem> con1,
							Pair<Long, DisplayItem> con2) {

						// Sorts in descending order. For times 100 and 250, con2 > con1 returns 1,
						// so 250 comes before 100. Equal times return 0, and because
						// Collections.sort is stable, a conversation stays ahead of an invite with
						// the same time.
						if (con1.first.longValue() == con2.first.longValue()) {
							return 0;
						} else if (con2.first > con1.first) {
							return 1;
						} else {
							return -1;
						}
					}

				});
	}
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				 int position, long id) {
			// Rows whose data is not an EMConversation, such as invites, do nothing when tapped.
			Object object = adapter.getItem(position).getData();
			if (object instanceof EMConversation) {
				EMConversation conversation =  (EMConversation) adapter.getItem(position).getData();
				Config.e("得到的会话对象为==="+conversation);
				int unreadNum = conversation.getUnreadMsgCount();
				Config.e("未读的消息数===" + unreadNum);
				String employeeName = null;
				String username = conversation.getUserName();
				// The decoded name is only passed on as tochat_name for one-to-one chats; lookups
				// and the group id use the raw name.
				String toChatName = Base32Utils.decode(username);
				Config.e("username====" + username);
				Config.e("username解密后====" + Base32Utils.decode(username));
				// Matches on the raw user name, not the decoded one; the last match wins and
				// employeeName stays null if no employee matches.
				for(AddressBookItem section:abList){
					for(EmployeeItem employee:section.getAbitem()){
						if(employee.getChatUserName().equals(username)){
							employeeName = employee.getEmployeeName();
						}
					}
				}
				// A conversation whose name equals the logged-in user's name shows a toast instead
				// of opening a chat.
				if (username.equals(AttendanceApp.getInstance().getUserName()))
					Toast.makeText(getActivity(), "不能和自己聊天", Toast.LENGTH_SHORT).show();
				else {
					// 进入聊天界面
					Intent it = new Intent(getActivity(),
							SubActivityChat.class);
					if (conversation.isGroup()) {
						if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
							// Starts the member request alongside the chat screen; the result is
							// handled later by onProtocolTaskListener.
							requestGroupData(username);
							// If the group is not known locally, the title and tochat_name extras
							// are set to empty strings.
							EMGroup group = EMGroupManager.getInstance().getGroup(
									username);
							it.putExtra("key_fragment_type",
									WorkGroupChatFragment.class.getName());
							it.putExtra("register_name", AttendanceApp.getCurrentUser().getName());
							if (group != null) {
								Config.e("得到群组的名称为==="+group.getGroupName());
								it.putExtra("key_title", group.getGroupName());
								it.putExtra("tochat_name",group.getGroupName());
							} else {
								it.putExtra("key_title", "");
								it.putExtra("tochat_name","");
							}
							it.putExtra("key_account", AttendanceApp.getCurrentUser().getName());
							it.putExtra("key_group_id",  username);
							// key_type tells the chat screen whether key_group_id is a group id
							// ("chatgroups") or a user name ("users").
							it.putExtra("key_type", "chatgroups");
							adapter.notifyDataSetChanged();
						}
					} else {
						it.putExtra("key_fragment_type",
								WorkGroupChatFragment.class.getName());
						// employeeName is null when no address-book entry matched, and then it is
						// passed on as null.
						it.putExtra("key_title", employeeName);
						it.putExtra("register_name", employeeName);
						it.putExtra("tochat_name",toChatName);
						it.putExtra("key_account", AttendanceApp.getCurrentUser().getName());
						it.putExtra("key_group_id", username);
						it.putExtra("key_type", "users");
					}
					adapter.notifyDataSetChanged();
					startActivity(it);
				}
			}
		}
	};

	// 长按会话
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// The dialog is created first so that the delete button's listener can dismiss it.
			final AlertDialog mAlertDialog = new AlertDialog.Builder(
					getActivity()).create();
			View views = LayoutInflater.from(getActivity()).inflate(
					R.layout.dialog_delete_conversation, null);
			TextView tv_delete = (TextView) views.findViewById(R.id.tv_delete);
			tv_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					deleteConversation(position);
					mAlertDialog.dismiss();
				}
			});
			mAlertDialog.show();
			// The custom layout is put into the dialog window after show(), replacing the default
			// AlertDialog content.
			mAlertDialog.getWindow().setContentView(views);
			// Returning true consumes the long press, so the click listener does not also open the
			// chat.
			return true;
		}
	};

	@Override
	public void OnConversationListener() {
		refresh();
	}
	
	private void requestGroupData(String groupId) {
		// A pending group request is cancelled, so only the most recently tapped group's result is
		// delivered.
		if (null != request && !request.hasHadResponseDelivered())
			request.cancel();
		// The company key comes from the employee cache that was parsed in onCreate.
		companyKey = emparser.getEmployeeData().getCompanyKey();
		GroupUserParser parser = new GroupUserParser();
		parser.setFileName("AddressBook1");
		request = RequestUrl.getGroupUserList(companyKey, groupId, parser,
				onProtocolTaskListener);
		// RequestUrl may return null, and only a non-null request is queued.
		if (null != request) {
			HttpUtil.addRequest(request);
		}
	}

	OnProtocolTaskListener onProtocolTaskListener = new OnProtocolTaskListener() {
		@Override
		public void onProgressUpdate(BaseParser parser) {

			AppUtils.dismiss();
			// A non-success code shows the parser's message; only a success reaches RefreshData.
			if (parser.getCode() != BaseParser.SUCCESS)
				AppUtils.showErrorMsg(getActivity(), parser.getMsg());
			else {
				RefreshData((GroupUserParser) parser);
			}
			
		}

	};

	private void RefreshData(GroupUserParser parser) {
		// Only a non-empty member list replaces the stored one, so a null or empty result keeps
		// the previous group's members.
		if (parser.getList() != null && parser.getList().size() > 0) {
			list = parser.getList();
			Config.e("得到的群组的人员为-----"+list);
		}
	}
}
