/*
 * Binds a mixed list of chat conversations and friend or group invitations to list rows. It picks
 * one of two layouts per item from its DisplayItem type, and reuses each row through a holder
 * stored in the view tag. Conversation rows take the name from the chat group or the cached
 * address book, and show the unread count, the last message and its time. Invitation rows show the
 * sender and the reason. While an invitation is unanswered, a button runs acceptInvitation: it
 * calls the chat server on a worker thread, stores the new status, then on the UI thread refreshes
 * the list and asks the attendance server to check the new friend.
 */
package com.mivebex.attendance.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.sydedex.client.InviteMessage;
import com.sydedex.client.InviteMessage.InviteMesageStatus;
import com.sydedex.db.InviteMessgeDao;
import com.sydedex.parser.YunFriendsParser;
import com.sydedex.utils.SmileUtils;
import com.mivebex.attendance.R;
import com.mivebex.attendance.app.AttendanceApp;
import com.mivebex.attendance.client.AddressBookItem;
import com.mivebex.attendance.client.EmployeeItem;
import com.mivebex.attendance.inter.OnProtocolTaskListener;
import com.mivebex.attendance.parser.BaseParser;
import com.mivebex.attendance.parser.DisplayItem;
import com.mivebex.attendance.request.HttpUtil;
import com.mivebex.attendance.request.RequestUrl;
import com.mivebex.attendance.utils.AppUtils;
import com.mivebex.attendance.utils.Base32Utils;

import custom.android.util.Config;

import java.util.Date;
import java.util.List;

/**
 * 会话列表：type 0 rows are chat conversations (name, last message, time, unread count), type 1 rows
 * are invitations (who, why, and 同意 while unanswered). The context must be an Activity.
 */
public class ConversationAdapter extends BaseAdapter {
	/**
	 * View type ids returned by getItemViewType. They must stay inside 0..getViewTypeCount()-1,
	 * which here is 0 and 1.
	 */
	private static final int TYPE_CONVERSATION = 0;
	private static final int TYPE_INVITE = 1;

	/**
	 * Used for strings and the invitation dao. Cast to Activity, it also posts results back to the
	 * UI thread.
	 */
	private Context context;
	private LayoutInflater mInflater;
	/** The cached address book, for the names of single chats; may be null. */
	private List<AddressBookItem> abList;
	/**
	 * Held by reference: the caller refills the same list and hands it over again.
	 */
	private List<DisplayItem> mListData;

	/**
	 * The address book list is kept by reference and is read only in getEmployeeName.
	 */
	public ConversationAdapter(Context context, List<AddressBookItem> abList) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.abList = abList;
	}

	/**
	 * Until this is called, getCount returns 0 and the list shows nothing. Calling it again with
	 * the same refilled list is enough to redraw.
	 */
	public void setList(List<DisplayItem> list) {
		mListData = list;
		notifyDataSetChanged();
	}

	/**
	 * Removes by adapter position and redraws, so the position must be valid. Because the list is
	 * held by reference, the caller's list loses the item too.
	 */
	public void deleteItem(int position) {
		mListData.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mListData != null ? mListData.size() : 0;
	}

	@Override
	public DisplayItem getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Only type 1 is drawn as an invitation; type 0 and every other value use the conversation
		// layout.
		return getItem(position).getType() == TYPE_INVITE ? TYPE_INVITE : TYPE_CONVERSATION;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DisplayItem item = getItem(position);
		// Android only hands back a convertView built for the same view type, so the tag can be
		// cast to the holder of this branch.
		if (getItemViewType(position) == TYPE_INVITE) {
			InviteHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.row_invite_msg, parent, false);
				holder = new InviteHolder();
				holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.message = (TextView) convertView.findViewById(R.id.message);
				holder.user_state = (Button) convertView.findViewById(R.id.user_state);
				holder.ll_group = (LinearLayout) convertView.findViewById(R.id.ll_group);
				holder.tv_groupName = (TextView) convertView.findViewById(R.id.tv_groupName);
				convertView.setTag(holder);
			} else {
				holder = (InviteHolder) convertView.getTag();
			}
			bindInvite(holder, (InviteMessage) item.getData());
		} else {
			ConversationHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.row_chat_history, parent, false);
				holder = new ConversationHolder();
				holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
				holder.unread_msg_number = (TextView) convertView.findViewById(R.id.unread_msg_number);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.msg_state = convertView.findViewById(R.id.msg_state);
				holder.message = (TextView) convertView.findViewById(R.id.message);
				convertView.setTag(holder);
			} else {
				holder = (ConversationHolder) convertView.getTag();
			}
			bindConversation(holder, (EMConversation) item.getData());
		}
		return convertView;
	}

	private void bindConversation(ConversationHolder holder, EMConversation conversation) {
		// For a group conversation the user name is the group id, which is why it is looked up in
		// the group manager; for a single chat it is the other user's chat name.
		String username = conversation.getUserName();
		if (conversation.isGroup()) {
			// A group unknown to the chat server shows its id.
			EMGroup group = EMGroupManager.getInstance().getGroup(username);
			holder.name.setText(group != null && !TextUtils.isEmpty(group.getGroupName()) ? group.getGroupName() : username);
			holder.avatar.setImageResource(R.drawable.group_icon);
		} else {
			holder.name.setText(getEmployeeName(username));
			holder.avatar.setImageResource(R.drawable.default_avatar);
		}
		// The badge is set INVISIBLE rather than GONE, so it keeps its space in the row. It is
		// reset on every bind so a recycled row does not keep another conversation's count.
		int unread = conversation.getUnreadMsgCount();
		if (unread > 0) {
			holder.unread_msg_number.setText(String.valueOf(unread));
			holder.unread_msg_number.setVisibility(View.VISIBLE);
		} else {
			holder.unread_msg_number.setVisibility(View.INVISIBLE);
		}
		EMMessage lastMessage = conversation.getLastMessage();
		if (lastMessage != null) {
			// Text messages go through SmileUtils so emoticon codes become images, hence the
			// SPANNABLE buffer. Images show a fixed label, and any other message type clears the
			// text.
			if (lastMessage.getType() == EMMessage.Type.TXT) {
				holder.message.setText(SmileUtils.getSmiledText(context,
						((TextMessageBody) lastMessage.getBody()).getMessage()), TextView.BufferType.SPANNABLE);
			} else if (lastMessage.getType() == EMMessage.Type.IMAGE) {
				holder.message.setText(R.string.picture);
			} else {
				holder.message.setText("");
			}
			// getMsgTime is treated as milliseconds by the Date constructor, then formatted with
			// the shared AppUtils date format.
			holder.time.setText(AppUtils.simpleDateFormat_MM_dd_HH_mm.format(new Date(lastMessage.getMsgTime())));
			// A sent message that failed shows the failure mark.
			holder.msg_state.setVisibility(lastMessage.direct == EMMessage.Direct.SEND
					&& lastMessage.status == EMMessage.Status.FAIL ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * The employee whose chat name this is, from the address book; else the decoded chat name.
	 */
	private String getEmployeeName(String username) {
		// The first employee whose chat user name matches wins. Every address book item's employee
		// list is scanned, so the cost grows with the size of the address book.
		if (abList != null) {
			for (AddressBookItem item : abList) {
				for (EmployeeItem employee : item.getAbitem()) {
					if (username.equals(employee.getChatUserName())) {
						return employee.getEmployeeName();
					}
				}
			}
		}
		// Reached when there is no address book or no match; the chat name itself is decoded.
		return Base32Utils.decode(username);
	}

	private void bindInvite(final InviteHolder holder, final InviteMessage msg) {
		// Chat user names are upper-cased before Base32 decoding, as MainActivity does.
		holder.name.setText(Base32Utils.decode(msg.getFrom().toUpperCase()));
		holder.avatar.setImageResource(R.drawable.default_avatar);
		// A group id marks a group invitation, which also shows the group name; other invitations
		// hide the group line.
		if (msg.getGroupId() != null) {
			holder.ll_group.setVisibility(View.VISIBLE);
			holder.tv_groupName.setText(msg.getGroupName());
		} else {
			holder.ll_group.setVisibility(View.GONE);
		}
		// An empty or null reason shows the default friend request text.
		holder.message.setText(TextUtils.isEmpty(msg.getReason()) ? context.getString(R.string.Request_to_add_you_as_a_friend)
				: msg.getReason());
		// Rows are recycled, so the button is first reset to no listener, visible and disabled.
		// Only the unanswered status enables it and attaches a listener.
		holder.user_state.setOnClickListener(null);
		holder.user_state.setVisibility(View.VISIBLE);
		holder.user_state.setEnabled(false);
		switch (msg.getStatus()) {
		// Unanswered invitation: the button accepts it. holder and msg are final, so the listener
		// uses the values of this bind.
		case BEINVITEED:
			holder.user_state.setText(R.string.agree);
			holder.user_state.setEnabled(true);
			holder.user_state.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					acceptInvitation(holder.user_state, msg);
				}
			});
			break;
		// The other side accepted our request. The reason line is replaced and the button is
		// hidden but keeps its space.
		case BEAGREED:
			holder.message.setText(R.string.Has_agreed_to_your_friend_request);
			holder.user_state.setVisibility(View.INVISIBLE);
			break;
		case AGREED:
			holder.user_state.setText(R.string.Has_agreed_to);
			break;
		case REFUSED:
			holder.user_state.setText(R.string.Has_refused_to);
			break;
		}
	}

	/**
	 * 同意好友请求：on a worker thread, as MainActivity does; then the invitation is marked agreed and
	 * the attendance server is told.
	 */
	private void acceptInvitation(final Button button, final InviteMessage msg) {
		// Disabled at once so a second tap cannot start another accept while the first is running.
		// It is enabled again only on failure.
		button.setEnabled(false);
		new Thread(new Runnable() {
			public void run() {
				try {
					EMChatManager.getInstance().acceptInvitation(msg.getFrom());
					// Both the stored and the in-memory status become AGREED before the UI
					// refresh, so the redraw binds the row without the agree button.
					new InviteMessgeDao(context).updateMessageStatus(msg.getId(), InviteMesageStatus.AGREED);
					msg.setStatus(InviteMesageStatus.AGREED);
					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {
							notifyDataSetChanged();
							checkFriendsData(msg.getFrom());
						}
					});
				} catch (final Exception e) {
					e.printStackTrace();
					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {
							button.setEnabled(true);
							Toast.makeText(context, context.getString(R.string.Agree_with_failure) + e.getMessage(),
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * ownerUser stays null without a valid session and is passed as is. A null request from
	 * RequestUrl is skipped rather than queued.
	 */
	private void checkFriendsData(String friendUser) {
		String ownerUser = null;
		if (AttendanceApp.isSessionValid(context, true)) {
			ownerUser = AttendanceApp.getCurrentUser().getName();
		}
		Request<BaseParser> request = RequestUrl.checkAddFriendsRequest(ownerUser, friendUser, new YunFriendsParser(),
				onProtocolTaskListener);
		if (request != null) {
			HttpUtil.addRequest(request);
		}
	}

	/**
	 * Handles the server's answer to the friend check. A non-success code shows the server's
	 * message to the user; success only writes a log line.
	 */
	private OnProtocolTaskListener onProtocolTaskListener = new OnProtocolTaskListener() {

		@Override
		public void onProgressUpdate(BaseParser parser) {
			if (parser.getCode() != BaseParser.SUCCESS) {
				AppUtils.showErrorMsg(context, parser.getMsg());
			} else {
				Config.e("验证好友添加发送成功");
			}
		}
	};

	/**
	 * Row views cached in a conversation row's tag, so getView skips findViewById when the row is
	 * reused.
	 */
	private static class ConversationHolder {
		ImageView avatar;
		TextView unread_msg_number;
		TextView name;
		TextView time;
		View msg_state;
		TextView message;
	}

	/**
	 * Row views cached in an invitation row's tag. user_state is the agree button that bindInvite
	 * resets on each bind.
	 */
	private static class InviteHolder {
		ImageView avatar;
		TextView name;
		TextView message;
		Button user_state;
		LinearLayout ll_group;
		TextView tv_groupName;
	}
}
