/*
 * Backs a chat ListView with the messages of one chat-SDK conversation, building a row for each
 * text or image message and filling in sender name, content, send or read state and timestamp. In
 * this class the message array is replaced only in the Handler's refreshList, which copies
 * conversation.getAllMessages(). refresh, refreshSelectLast and refreshSeekTo only post messages
 * to that Handler, so rebuilding and scrolling run on the Handler's thread, in posting order.
 * getView picks or reuses a MessageHolder, handles read receipts, then hands off by type to
 * handleTextMessage or handleImageMessage, which use showImageView and showPicture for sent
 * pictures and showImage for received ones. Group sender ids are decoded with Base32Utils and
 * mapped to employee names through displayList, and the fields isLoation, realPath, selectedImage
 * and showPicPath are shared by all rows and overwritten whenever a sent image row is bound.
 */
package com.sydedex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.DateUtils;
import com.sydedex.activity.AlertDialog;
import com.sydedex.activity.ContextMenu1;
import com.sydedex.activity.ShowBigImage;
import com.sydedex.adapter.holder.MessageHolder;
import com.sydedex.fragment.WorkGroupChatFragment;
import com.sydedex.task.LoadImageTask;
import com.sydedex.utils.ImageCache;
import com.sydedex.utils.ImageUtils;
import com.sydedex.utils.SmileUtils;
import com.mivebex.attendance.R;
import com.mivebex.attendance.app.AttendanceApp;
import com.mivebex.attendance.client.GroupUserItem;
import com.mivebex.attendance.parser.AddressBookParser;
import com.mivebex.attendance.parser.DisplayItem;
import com.mivebex.attendance.parser.GroupUserParser;
import com.mivebex.attendance.utils.AppUtils;
import com.mivebex.attendance.utils.Base32Utils;

import custom.android.util.BitmapUtil;
import custom.android.util.Config;

import java.io.File;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * 显示具体消息的adapter
 * 
 */
public class MessageAdapter extends BaseAdapter {

	private static final String TAG = "msg";
	// 消息类型
	private static final int HANDLER_MESSAGE_REFRESH_LIST = 0;// 刷新数据
	/**
	 * what codes read by the Handler: SELECT_LAST scrolls to the last row, SEEK_TO scrolls to the
	 * position carried in arg1.
	 */
	private static final int HANDLER_MESSAGE_SELECT_LAST = 1;// 选择最后一个
	private static final int HANDLER_MESSAGE_SEEK_TO = 2;// 选择对应的

	/**
	 * Row view type ids; each pair separates a received from a sent message of one kind, and
	 * getViewTypeCount reports 14 so every id from 0 to 13 is in range.
	 */
	private static final int MESSAGE_TYPE_RECV_TXT = 0;
	private static final int MESSAGE_TYPE_SENT_TXT = 1;
	private static final int MESSAGE_TYPE_SENT_IMAGE = 2;
	private static final int MESSAGE_TYPE_SENT_LOCATION = 3;
	private static final int MESSAGE_TYPE_RECV_LOCATION = 4;
	private static final int MESSAGE_TYPE_RECV_IMAGE = 5;
	private static final int MESSAGE_TYPE_SENT_VOICE = 6;
	private static final int MESSAGE_TYPE_RECV_VOICE = 7;
	private static final int MESSAGE_TYPE_SENT_VIDEO = 8;
	private static final int MESSAGE_TYPE_RECV_VIDEO = 9;
	private static final int MESSAGE_TYPE_SENT_FILE = 10;
	private static final int MESSAGE_TYPE_RECV_FILE = 11;

	private static final int MESSAGE_TYPE_SENT_VOICE_CALL = 12;
	private static final int MESSAGE_TYPE_RECV_VOICE_CALL = 13;

	/**
	 * Relative directory names; handleImageMessage passes IMAGE_DIR as the remote dir when a sent
	 * image's local file does not exist.
	 */
	public static final String VOICE_DIR = "chat/audio/";
	public static final String VIDEO_DIR = "chat/video";
	public static final String IMAGE_DIR = "chat/image/";

	/**
	 * Group members from the cached address book, each wrapping a GroupUserItem. Stays null unless
	 * the five-argument constructor runs with target type chatgroups and the cache yields a
	 * non-empty list; while null, group rows show the decoded sender id instead of an employee
	 * name.
	 */
	List<DisplayItem> displayList;

	/**
	 * Snapshot of the conversation in list order. It is null until the first REFRESH_LIST message
	 * is handled, so getCount reports 0 and getItem returns null until then.
	 */
	EMMessage[] messages = null;
	private LayoutInflater inflater;
	private Activity activity;

	private EMConversation conversation;
	

	/**
	 * Written by showImageView just before it calls showPicture, which decodes the thumbnail from
	 * this field.
	 */
	private String showPicPath = null;// 显示的图片的路径

	/**
	 * Supplies the ListView that the SELECT_LAST and SEEK_TO messages scroll.
	 */
	private WorkGroupChatFragment fragment;

	private String targetId;
	private String targetType;

	private Context context;
	/**
	 * The current user's name, or null when the session check fails; null turns off the branches
	 * that hide group messages sent under your own name.
	 */
	private String mChatName;
	/**
	 * Shown as the sender label in one-to-one chats; stays null when the four-argument constructor
	 * is used.
	 */
	private String employeeName;
	private AddressBookParser parser;
	private String realPath;
	private String selectedImage;
	/**
	 * Read from the sent message's isLoation attribute on each bind of a sent image; showImageView
	 * compares it with REQUEST_CODE_LOCAL and sets it back to 0 after taking the realPath branch.
	 */
	private int isLoation;
	private int requestCodeLocal;

	private Map<String, Timer> timers = new Hashtable<String, Timer>();
	/**
	 * Receipt flag of the row being bound, copied before getView may send a read receipt.
	 */
	private Boolean acked;

	/**
	 * context must be an Activity, since it is cast and later used for startActivityForResult and
	 * runOnUiThread. The conversation is looked up once by targetId and reused by every refresh.
	 */
	public MessageAdapter(Context context, WorkGroupChatFragment fragment,
			String targetId, String targetType) {
		this.activity = (Activity) context;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.targetId = targetId;
		this.targetType = targetType;
		this.fragment = fragment;
		conversation = EMChatManager.getInstance().getConversation(targetId);

		// When the session is not valid mChatName stays null and no group row is hidden as your
		// own.
		if(AttendanceApp.isSessionValid(context, true)){
			//执行操作
			mChatName = AttendanceApp.getCurrentUser().getName();
		}
	}

	/**
	 * Same setup as the four-argument form plus employeeName; for target type chatgroups it also
	 * loads group members from the AddressBook1 cache so group rows can show employee names.
	 */
	public MessageAdapter(Context context, WorkGroupChatFragment fragment,
			String targetId, String targetType, String employeeName) {
		this.activity = (Activity) context;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.targetId = targetId;
		this.targetType = targetType;
		this.employeeName = employeeName;
		this.fragment = fragment;
		conversation = EMChatManager.getInstance().getConversation(targetId);
		if(AttendanceApp.isSessionValid(context, true)){
			//执行操作
			mChatName = AttendanceApp.getCurrentUser().getName();
		}

		// targetType must not be null here, since equals is called on it.
		if (targetType.equals("chatgroups")) {
			GroupUserParser parser = new GroupUserParser();
			parser.setFileName("AddressBook1");
			parser.parse(parser.readCache());
			// An empty or missing parsed list leaves displayList null rather than an empty list.
			if(parser.getList()!=null&&parser.getList().size()>0){
				displayList = parser.getList();
				Config.e("-----得到的集合为=="+displayList);
			}

			
		}
	}

	public int getCount() {
		return messages == null ? 0 : messages.length;
	}

	/**
	 * Positions at or past the snapshot length give null; a negative position would throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public EMMessage getItem(int position) {
		if (messages != null && position < messages.length) {
			return messages[position];
		}
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * 获取item类型
	 */
	public int getItemViewType(int position) {
		// A null item or an unhandled message type returns ITEM_VIEW_TYPE_IGNORE, so those rows are
		// never recycled.
		EMMessage message = getItem(position);
		if (message == null) {
			return AdapterView.ITEM_VIEW_TYPE_IGNORE;
		}
		if (message.getType() == EMMessage.Type.TXT) {
			return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_TXT
					: MESSAGE_TYPE_SENT_TXT;
		}
		if (message.getType() == EMMessage.Type.IMAGE) {
			return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_IMAGE
					: MESSAGE_TYPE_SENT_IMAGE;

		}
		return AdapterView.ITEM_VIEW_TYPE_IGNORE;// invalid
	}

	/**
	 * Must be greater than every type id getItemViewType returns other than ITEM_VIEW_TYPE_IGNORE;
	 * 14 covers ids 0 to 13.
	 */
	@Override
	public int getViewTypeCount() {
		return 14;
	}

	/**
	 * Inflates without a parent, picking the received or sent layout by direction; IMAGE messages
	 * get the picture layouts and every other type falls back to the text layouts.
	 */
	private View createViewByMessage(EMMessage message, int position) {
		if (message.getType() == EMMessage.Type.TXT) {
			return inflater
					.inflate(
							message.direct == EMMessage.Direct.RECEIVE ? R.layout.row_received_message
									: R.layout.row_sent_message, null);
		} else if (message.getType() == EMMessage.Type.IMAGE) {
			return inflater
					.inflate(
							message.direct == EMMessage.Direct.RECEIVE ? R.layout.row_received_picture
									: R.layout.row_sent_picture,
							null);
		}
		return inflater
				.inflate(
						message.direct == EMMessage.Direct.RECEIVE ? R.layout.row_received_message
								: R.layout.row_sent_message, null);

	}

	/**
	 * Builds or reuses the holder, updates receipt state, fills the content by type, wires
	 * resending on the status icon and decides whether the timestamp shows.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final EMMessage message = getItem(position);

		MessageHolder holder = null;

		 // message is dereferenced without a null check, so position must lie inside the current
		 // snapshot.
		 acked = message.isAcked;
		Config.e("是否回执------======"+acked);

		// A fresh row gets a holder with the views for its message type; the types without a row
		// of their own take the text row's. Recycled rows reuse the tagged holder, so every
		// visibility set below must also be reset on the other path.
		if (convertView == null) {
			holder = new MessageHolder();
			convertView = createViewByMessage(message, position);// 创建相应consertview

			// Text-type rows look up the text-row ids and image rows the picture-row ids, so pb,
			// staus_iv and tv_chatcontent stay null on image rows and iv and iv_avatar stay null
			// on text rows.
			if (message.getType() != EMMessage.Type.IMAGE) {
				try {
					holder.pb = (ProgressBar) convertView
							.findViewById(R.id.pb_sending);
					holder.staus_iv = (ImageView) convertView
							.findViewById(R.id.msg_status);
					holder.timestamp = (TextView) convertView
							.findViewById(R.id.timestamp);
					holder.iv_userhead = (ImageView) convertView
							.findViewById(R.id.iv_userhead);
					holder.tv_chatcontent = (TextView) convertView
							.findViewById(R.id.tv_chatcontent);
					holder.tv_userid = (TextView) convertView
							.findViewById(R.id.tv_userid);
					holder.ll_receive_msg = (LinearLayout) convertView
							.findViewById(R.id.ll_receive_msg);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (message.getType() == EMMessage.Type.IMAGE) {
				try {
					holder.timestamp = (TextView) convertView
							.findViewById(R.id.tv_pic_timestamp);
					holder.iv = ((ImageView) convertView
							.findViewById(R.id.iv_sendPicture));

					holder.iv_avatar = (ImageView) convertView
							.findViewById(R.id.iv_pic_userhead);
					holder.tv_pic_userid = (TextView) convertView
							.findViewById(R.id.tv_pic_userid);
					holder.ll_receive_pic = (LinearLayout) convertView
							.findViewById(R.id.ll_receive_pic);
				} catch (Exception e) {
				}
			}

			// The tag lets a recycled convertView skip all findViewById lookups above.
			convertView.setTag(holder);
		} else {
			holder = (MessageHolder) convertView.getTag();
		}
		// 单聊中自己发送的消息，显示已送达/已读状态
		if (message.getChatType() == ChatType.Chat
				&& message.direct == EMMessage.Direct.SEND) {
			// These two are looked up on every bind rather than at creation; either may be absent
			// from the layout, hence the null checks below.
			holder.tv_ack = (TextView) convertView.findViewById(R.id.tv_ack);
			holder.tv_delivered = (TextView) convertView
					.findViewById(R.id.tv_delivered);
			if (holder.tv_ack != null) {
				Config.e("消息是否回执::::"+message.isAcked);
				// Read wins over delivered: an acked message shows only tv_ack, otherwise
				// tv_delivered follows isDelivered and tv_ack is hidden.
				if (message.isAcked) {
					if (holder.tv_delivered != null) {
						holder.tv_delivered.setVisibility(View.INVISIBLE);
					}
					holder.tv_ack.setVisibility(View.VISIBLE);

				} else {
					holder.tv_ack.setVisibility(View.INVISIBLE);
					if (holder.tv_delivered != null) {
						if (message.isDelivered) {
							holder.tv_delivered.setVisibility(View.VISIBLE);
						} else {
							holder.tv_delivered.setVisibility(View.INVISIBLE);
						}
					}
				}
			}

		} else {
			// 对方发过来的文字消息，发送已读回执
			if (message.getType() == EMMessage.Type.TXT && !acked && message.getChatType() == ChatType.Chat
					&& message.direct == EMMessage.Direct.RECEIVE) {
				try {
					// isAcked is set only after this call returns, so if it throws the flag stays
					// false and the receipt is tried again on the next bind of the row.
					EMChatManager.getInstance().ackMessageRead(
							message.getFrom(), message.getMsgId());
					message.isAcked = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Only TXT and IMAGE get their content bound; other types keep whatever the inflated or
		// recycled row showed.
		switch (message.getType()) {
		case TXT:
			handleTextMessage(message, holder, position);
			break;
		case IMAGE:
			handleImageMessage(message, holder, position, convertView);
			break;
		}

		if (message.direct == EMMessage.Direct.SEND) {
			View statusView = convertView.findViewById(R.id.msg_status);

			if (statusView != null) {
				// Starts the AlertDialog activity with the row position and picks the request code
				// by message type, for example REQUEST_CODE_TEXT for TXT and REQUEST_CODE_PICTURE
				// for IMAGE.
				statusView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, AlertDialog.class);
						intent.putExtra("msg",
								activity.getString(R.string.confirm_resend));
						intent.putExtra("title",
								activity.getString(R.string.resend));
						intent.putExtra("cancel", true);
						intent.putExtra("position", position);
						if (message.getType() == EMMessage.Type.TXT)
							activity.startActivityForResult(intent,
									WorkGroupChatFragment.REQUEST_CODE_TEXT);
						else if (message.getType() == EMMessage.Type.VOICE)
							activity.startActivityForResult(intent,
									6);
						else if (message.getType() == EMMessage.Type.IMAGE)
							activity.startActivityForResult(intent,
									WorkGroupChatFragment.REQUEST_CODE_PICTURE);
						else if (message.getType() == EMMessage.Type.LOCATION)
							activity.startActivityForResult(intent,
									8);
						else if (message.getType() == EMMessage.Type.FILE)
							activity.startActivityForResult(intent,
									10);
						else if (message.getType() == EMMessage.Type.VIDEO)
							activity.startActivityForResult(intent,
									14);

					}
				});
			}
		}

		// 第一条消息显示时间，之后与前一条消息时间相近则不显示
		String time = AppUtils.SDF_DATA.format(new Date(message.getMsgTime()));
		// Runs after the type handlers, so it overrides the timestamp visibility they set,
		// including GONE on a hidden own message. The first row always shows its time; a later row
		// hides it when DateUtils.isCloseEnough judges it close to the previous message's time.
		if (position == 0) {
			holder.timestamp.setText(time);
			holder.timestamp.setVisibility(View.VISIBLE);
		} else {
			// prevMessage can be null only if the snapshot shrank below position - 1.
			EMMessage prevMessage = getItem(position - 1);// 得到前边的数据
			if (prevMessage != null
					&& DateUtils.isCloseEnough(message.getMsgTime(),
							prevMessage.getMsgTime())) {
				holder.timestamp.setVisibility(View.GONE);
			} else {
				holder.timestamp.setText(time);
				holder.timestamp.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}

	/**
	 * 处理文字消息
	 * 
	 * @param message
	 * @param holder
	 * @param position
	 */
	private void handleTextMessage(EMMessage message, MessageHolder holder,
			final int position) {

		// 判断如果是群聊的话，显示发消息人的名字和消息
		//是我本人时
		if (message.getChatType() == ChatType.GroupChat
				&& message.direct == EMMessage.Direct.RECEIVE&&mChatName != null&&mChatName.equals(Base32Utils.decode(message.getFrom()))) {
			// Group messages received from a sender whose decoded id equals your own name, when
			// that is known, are hidden completely.
			holder.ll_receive_msg.setVisibility(View.GONE);
			holder.timestamp.setVisibility(View.GONE);
			holder.iv_userhead.setVisibility(View.GONE);
			holder.tv_chatcontent.setVisibility(View.GONE);
			holder.tv_userid.setVisibility(View.GONE);
		}else if(message.getChatType() == ChatType.GroupChat
				&& message.direct == EMMessage.Direct.RECEIVE) {
			// Received group rows restore all five views, because a recycled row may have been
			// hidden by the branch above.
			holder.ll_receive_msg.setVisibility(View.VISIBLE);
			holder.timestamp.setVisibility(View.VISIBLE);
			holder.iv_userhead.setVisibility(View.VISIBLE);
			holder.tv_chatcontent.setVisibility(View.VISIBLE);
			holder.tv_userid.setVisibility(View.VISIBLE);
		} 
		// The cast holds because handleTextMessage is called only for TXT messages.
		TextMessageBody txtBody = (TextMessageBody) message.getBody();
		String name = message.getFrom();
		Config.e("得到消息的发送人为===="+message.getFrom());
		String newName = Base32Utils.decode(name);
		Config.e("解密之后的发送人为===="+newName);
		// Scans every member and keeps the last one whose user name equals the decoded sender;
		// with no match newName stays the decoded id. Example: sender decodes to u1 and a member
		// has user name u1 and employee name E1, so the label shows E1.
		if (message.getChatType() == ChatType.GroupChat && displayList != null) {
			for (DisplayItem s : displayList) {
				GroupUserItem item = (GroupUserItem) s.getData();
				if (item.getUserName().equals(newName)) {
					newName = item.getEmployeeName();
				}
			}
		}
		// One-to-one rows show the employeeName given to the constructor; group rows show the
		// mapped name, or the decoded id when that name is empty or the literal string null.
		if (holder.tv_userid != null
				&& message.getChatType() == ChatType.Chat) {
			holder.tv_userid.setText(employeeName);
		} else if (holder.tv_userid != null
				&& message.getChatType() == ChatType.GroupChat) {
			if (!TextUtils.isEmpty(newName)&&!newName.equals("null")) {
				holder.tv_userid.setText(newName);
			} else {
				holder.tv_userid.setText(Base32Utils.decode(message.getFrom()));
			}

		}
		// Set as SPANNABLE so the spans built from the message text are kept by the TextView.
		Spannable span = SmileUtils.getSmiledText(context,
				txtBody.getMessage());
		// 设置内容
		holder.tv_chatcontent.setText(span, BufferType.SPANNABLE);

		// A long press opens ContextMenu1 with the row position and the TXT ordinal, returning
		// under REQUEST_CODE_CONTEXT_MENU.
		holder.tv_chatcontent.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				activity.startActivityForResult(
						new Intent(activity, ContextMenu1.class).putExtra(
								"position", position).putExtra("type",
								EMMessage.Type.TXT.ordinal()), WorkGroupChatFragment.REQUEST_CODE_CONTEXT_MENU);

				return true;
			}
		});

		if (message.direct == EMMessage.Direct.SEND) {
			Config.e("发送文本消息的状态==========："
					+ message.getBody() + "======" + message.status);
			// Both views exist only in layouts that have them, so rows without either skip status
			// display.
			if (holder.pb != null && holder.staus_iv != null) {
				// SUCCESS hides the progress bar and the status icon, FAIL shows only the icon and a
				// message still being sent only the progress bar, also on a recycled row.
				switch (message.status) {

				case SUCCESS: // 发送成功
					holder.pb.setVisibility(View.GONE);
					holder.staus_iv.setVisibility(View.GONE);
					break;
				case FAIL: // 发送失败
					holder.pb.setVisibility(View.GONE);
					holder.staus_iv.setVisibility(View.VISIBLE);
					break;
				default:
					holder.pb.setVisibility(View.VISIBLE);
					holder.staus_iv.setVisibility(View.GONE);
					break;
				}

			}

		}
	}

	/**
	 * 处理图片消息
	 * 
	 * @param message
	 * @param holder
	 * @param position
	 * @param convertView
	 */
	private void handleImageMessage(EMMessage message,
			MessageHolder holder, final int position, View convertView) {
		// Same context menu as text rows, but with the IMAGE ordinal as type.
		holder.iv.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				activity.startActivityForResult(
						new Intent(activity, ContextMenu1.class).putExtra(
								"position", position).putExtra("type",
								EMMessage.Type.IMAGE.ordinal()), WorkGroupChatFragment.REQUEST_CODE_CONTEXT_MENU);
				return true;
			}
		});
		
		// Same hide and restore rule as text rows, applied to the picture-row views.
		if (message.getChatType() == ChatType.GroupChat
				&& message.direct == EMMessage.Direct.RECEIVE&&mChatName != null&&mChatName.equals(Base32Utils.decode(message.getFrom()))) {
			holder.ll_receive_pic.setVisibility(View.GONE);
			holder.timestamp.setVisibility(View.GONE);
			holder.iv_avatar.setVisibility(View.GONE);
			holder.iv.setVisibility(View.GONE);
	
			holder.tv_pic_userid.setVisibility(View.GONE);
		}else if(message.getChatType() == ChatType.GroupChat
				&& message.direct == EMMessage.Direct.RECEIVE) {
			holder.ll_receive_pic.setVisibility(View.VISIBLE);
			holder.timestamp.setVisibility(View.VISIBLE);
			holder.iv_avatar.setVisibility(View.VISIBLE);
			holder.iv.setVisibility(View.VISIBLE);
	
			holder.tv_pic_userid.setVisibility(View.VISIBLE);
		} 
		Config.e("得到的消息的类型和是否是接受："+message.getType()+"--------"+message.direct);
		String nickName = null;
		String sendImgTime = AppUtils.SDF_DATA.format(new Date(message
				.getMsgTime()));
		// Received images return at the end of this branch, so the sent-image code below runs only
		// for SEND messages.
		if (message.direct == EMMessage.Direct.RECEIVE) {
			// While the download is in progress the row shows the placeholder, and the download
			// callback rebinds the list when it finishes.
			if (message.status == EMMessage.Status.INPROGRESS) {
				holder.iv.setImageResource(R.drawable.default_image);
				showDownloadImageProgress(message, holder);
			} else {
				// Same last-match name lookup as in handleTextMessage, kept in nickName, which
				// stays null when no member matches.
				if ((message.getChatType() == ChatType.GroupChat) && displayList != null) {
					for (DisplayItem s : displayList) {
						GroupUserItem item = (GroupUserItem) s.getData();
						if (item.getUserName().equals(Base32Utils.decode(message.getFrom()))) {
							nickName = item.getEmployeeName();
							Config.e("得到发送图片的名称为====="+nickName);
						}

					}
				}
				holder.timestamp.setText(sendImgTime);
				if (holder.tv_pic_userid != null
						&& message.getChatType() == ChatType.Chat) {
					Config.e("发送图片的用户名称为----"+employeeName);
					holder.tv_pic_userid.setText(employeeName);
				} else if (holder.tv_pic_userid != null
						&& message.getChatType() == ChatType.GroupChat) {
					if (!TextUtils.isEmpty(nickName)&&!nickName.equals("null")) {
						holder.tv_pic_userid.setText(nickName);
					} else {
						holder.tv_pic_userid.setText(Base32Utils
								.decode(message.getFrom()));
					}

				}
				holder.iv.setImageResource(R.drawable.default_image);

				ImageMessageBody imgBody = (ImageMessageBody) message.getBody();

				// Without a local URL the row keeps the placeholder image and showImage is not
				// called.
				if (imgBody.getLocalUrl() != null) {
					String remotePath = imgBody.getRemoteUrl();
					String filePath = ImageUtils.getImagePath(remotePath);
					String thumbRemoteUrl = imgBody.getThumbnailUrl();
					// When the body has no thumbnail URL the full remote URL is used, so the
					// thumbnail path and filePath are derived from the same URL.
					if (TextUtils.isEmpty(thumbRemoteUrl)
							&& !TextUtils.isEmpty(remotePath)) {
						thumbRemoteUrl = remotePath;
					}
					String thumbnailPath = ImageUtils
							.getThumbnailImagePath(thumbRemoteUrl);
					Config.e("接收thumbnailPath=======" + thumbnailPath);
					Config.e("接收filePath========" + filePath);
					Config.e("接收imgBody.getRemoteUrl========"
							+ imgBody.getRemoteUrl());
					// filePath, derived from the remote URL, becomes the full-size target opened
					// when the thumbnail is tapped.
					showImage(thumbnailPath, holder.iv, holder.tv_pic_userid,
							holder.timestamp, filePath,
							imgBody.getRemoteUrl(), message);
				}
			}

			return;
		}

		// 发送的消息
		final ImageMessageBody imgBody = (ImageMessageBody) message.getBody();
		String filePath = imgBody.getLocalUrl();
		Config.e("显示在界面上的filePath===="+filePath);
		// If one of these calls throws, the later assignments are skipped and the fields keep the
		// values from the previously bound sent image.
		try {
			selectedImage=message.getStringAttribute("selectedImage");
			Config.e("selectedImage====+++++"+selectedImage);
			// REQUEST_CODE_LOCAL selects the realPath branch in showImageView.
			isLoation=message.getIntAttribute("isLoation");
			requestCodeLocal=WorkGroupChatFragment.REQUEST_CODE_LOCAL;
			realPath=message.getStringAttribute("RealPath");
			
			} catch (EaseMobException e) {
				e.printStackTrace();
			}
		// Both calls show the body's local URL; only remoteDir differs, null when the file exists
		// and IMAGE_DIR otherwise.
		if (filePath != null && new File(filePath).exists()) {
			showImageView(filePath, holder.iv, holder.timestamp, filePath, null,message, realPath, selectedImage);
		} else {
			showImageView(filePath, holder.iv, holder.timestamp, filePath,
					IMAGE_DIR, message, realPath, selectedImage);
		}

		if (message.direct == EMMessage.Direct.SEND) {
			switch (message.status) {
			case INPROGRESS:
				if (!timers.containsKey(message.getMsgId())) {
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * 显示下载图片的进度
	 * 
	 * @param message
	 */
	private void showDownloadImageProgress(final EMMessage message,
			final MessageHolder holder) {
		Config.e("!!! show download image progress");
		// The cast holds for image bodies, which carry the download callback.
		FileMessageBody msgbody = (FileMessageBody) message.getBody();

		if (holder.tv != null)
			holder.tv.setVisibility(View.VISIBLE);

		// Replaces the body's download callback on every bind; onSuccess posts
		// notifyDataSetChanged to the UI thread so getView runs again for the finished message.
		msgbody.setDownloadCallback(new EMCallBack() {

			@Override
			public void onSuccess() {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						notifyDataSetChanged();
					}
				});

			}

			@Override
			public void onProgress(final int progress, String status) {
				if (message.getType() == EMMessage.Type.IMAGE) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
						}
					});
				}
			}

			@Override
			public void onError(int code, String message) {

			}

		});
	}

	/**
	 * 显示图片 消息中我发送的图片
	 * 
	 * @param picPath
	 * @param iv
	 * @param localFullSizePath
	 * @param remoteDir
	 * @param message
	 */
	private boolean showImageView(String picPath, ImageView iv,
			TextView timestamp, String localFullSizePath,
			String remoteDir, EMMessage message, String realPath,
			String selectedImage) {
		String remote = remoteDir;
		String sendImgTime = AppUtils.SDF_DATA.format(new Date(message
				.getMsgTime()));
		// When isLoation is REQUEST_CODE_LOCAL but realPath or selectedImage is empty, neither branch
		// runs and the image view keeps its previous content.
		if(isLoation!=WorkGroupChatFragment.REQUEST_CODE_LOCAL)
		{
			Config.e("得到的传过来的拍照图片的路径信息为aaaaaaaaaaaa："+picPath);
			// The non-local branch shows picPath, which is the body's local URL passed by
			// handleImageMessage.
			showPicPath=picPath;
			showPicture(showPicPath, iv, timestamp, message, remote, sendImgTime);
		} else if(isLoation==WorkGroupChatFragment.REQUEST_CODE_LOCAL&&!TextUtils.isEmpty(realPath)&&!TextUtils.isEmpty(selectedImage))//选择本地图片
		{
			showPicPath=realPath;
			Config.e("得到的传过来的本地图片的路径信息为bbbbbbbbbb："+showPicPath);
			showPicture(showPicPath, iv, timestamp, message, remote, sendImgTime);
			// Cleared after use; handleImageMessage reads the attribute again on the next bind of
			// a sent image.
			isLoation=0;
		}
			
	
	
		return true;
	}

	/**
	 * 显示压缩后的图片，点击查看大图
	 */
	private void showPicture(final String picPath, ImageView iv,
			TextView timestamp, final EMMessage message,final String remote,String sendImgTime) {
		// This decodes the showPicPath field rather than the picPath parameter. Both hold the same
		// value here only because showImageView assigns the field just before the call.
		final Bitmap bm = BitmapUtil.getCompressedBitmap(showPicPath, LoadImageTask.THUMBNAIL_SIZE,
				LoadImageTask.THUMBNAIL_SIZE);
		// timestamp is the picture row's tv_pic_timestamp; getView may still hide it afterwards by
		// the closeness rule.
		timestamp.setText(sendImgTime);
		iv.setImageBitmap(bm);
		iv.setClickable(true);
		// The listener captures picPath, not showPicPath, so a later bind that overwrites the
		// field does not change what this row opens.
		iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ShowBigImage.class);
				File file = new File(picPath);
				// An existing file is opened by file Uri; otherwise the body's secret and the
				// remote value are passed instead.
				if (file.exists()) {
					Uri uri = Uri.fromFile(file);
					Config.e("查看大图片的URL===" + uri.toString());

					intent.putExtra("uri", uri);
				} else {
					// but the file may not be here
					intent.putExtra("secret", ((ImageMessageBody) message
							.getBody()).getSecret());
					intent.putExtra("remotepath", remote);
				}
				activity.startActivity(intent);
			}
		});
	}

	/**
	 * load image into image view
	 * 
	 * @param thumbernailPath
	 * @param localFullSizePath
	 * @param iv
	 */
	private boolean showImage(final String thumbernailPath, ImageView iv,
			TextView tv_pic_userid, TextView timestamp,
			String localFullSizePath, String remoteDir,
			EMMessage message) {

		// Same last-match name lookup as in handleImageMessage, repeated so the cache-hit path can
		// set the label itself.
		String nickName = null;
		if (message.getChatType() == ChatType.GroupChat && displayList != null) {
		for (DisplayItem s : displayList) {
			GroupUserItem item = (GroupUserItem) s.getData();
			if (item.getUserName().equals(
					Base32Utils.decode(message.getFrom()))) {
				nickName = item.getEmployeeName();
				Config.e("得到发送图片的名称为====="+nickName);
			}

		}
	}
		String sendImgTime = AppUtils.SDF_DATA.format(new Date(message
				.getMsgTime()));
		String remote = remoteDir;

		// On a cache hit the thumbnail, label, time and click target are bound at once; on a miss
		// LoadImageTask gets the thumbnail path, full path, remote, chat type, view, activity and
		// message, and the label already set by handleImageMessage stays.
		Bitmap bitmap = ImageCache.getInstance().get(thumbernailPath);
		if (bitmap != null) {
			// thumbnail image is already loaded, reuse the drawable
			iv.setImageBitmap(bitmap);
			if (tv_pic_userid != null
					&& message.getChatType() == ChatType.Chat) {
				tv_pic_userid.setText(employeeName);
			} else if (tv_pic_userid != null
					&& message.getChatType() == ChatType.GroupChat) {
				if (!TextUtils.isEmpty(nickName)&&!nickName.equals("null")) {
					tv_pic_userid.setText(nickName);
				} else {
					tv_pic_userid.setText(Base32Utils
							.decode(message.getFrom()));
				}
	
			}

			timestamp.setText(sendImgTime);
			iv.setClickable(true);
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, ShowBigImage.class);

					// localFullSizePath is ImageUtils.getImagePath of the remote URL, so a file
					// here means the full image was already stored locally.
					File file = new File(localFullSizePath);
					if (file.exists()) {
						Uri uri = Uri.fromFile(file);

						intent.putExtra("uri", uri);
					} else {
						// but the file may not be here
						intent.putExtra("secret", ((ImageMessageBody) message
								.getBody()).getSecret());
						intent.putExtra("remotepath", remote);
					}
					activity.startActivity(intent);
				}
			});
		} else {
			new LoadImageTask().execute(thumbernailPath, localFullSizePath,
					remote, message.getChatType(), iv, activity, message);
		}

		return true;
	}

	/**
	 * Coalesces refreshes: while one is still queued no second one is posted, so a burst of calls
	 * rebuilds the snapshot once.
	 */
	public void refresh() {
		if (handler.hasMessages(HANDLER_MESSAGE_REFRESH_LIST)) {
			return;
		}
		Message msg = handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST);
		handler.sendMessage(msg);
	}

	/**
	 * Not coalesced; the two messages run in order, so selection uses the new length. Example: 5
	 * messages after the refresh gives setSelection(4).
	 */
	public void refreshSelectLast() {
		handler.sendMessage(handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST));
		handler.sendMessage(handler.obtainMessage(HANDLER_MESSAGE_SELECT_LAST));
	}

	/**
	 * The refresh runs first, then position is carried in arg1 and passed to setSelection
	 * unchanged.
	 */
	public void refreshSeekTo(int position) {
		handler.sendMessage(handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST));
		handler.sendMessage(handler.obtainMessage(HANDLER_MESSAGE_SEEK_TO,
				position, 0));
	}

	/**
	 * Created with the no-argument constructor, so it binds to the Looper of the thread that
	 * constructs the adapter, which must have one.
	 */
	Handler handler = new Handler() {
		private void refreshList() {
			Config.e("刷新数据");
			// Copies the conversation into an array so getView reads a stable snapshot until the
			// next refresh; the size comes from a second getAllMessages call.
			messages = conversation.getAllMessages().toArray(
					new EMMessage[conversation.getAllMessages().size()]);
			for (int i = 0; i < messages.length; i++) {
				Config.e("刷新出来的数据为：" + conversation.getMessage(i));
			}

			notifyDataSetChanged();

		}

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			// 刷新页面
			case HANDLER_MESSAGE_REFRESH_LIST:
				refreshList();
				break;
			// 刷新最后一条
			case HANDLER_MESSAGE_SELECT_LAST:
				ListView listView = fragment.getListView();
				// messages is non-null here when posted through refreshSelectLast, because the
				// refresh posted just before it has already run; an empty snapshot selects
				// nothing.
				if (messages.length > 0) {
					listView.setSelection(messages.length - 1);
				}
				break;
			case HANDLER_MESSAGE_SEEK_TO:
				int position = message.arg1;
				ListView listView2 = fragment.getListView();
				listView2.setSelection(position);
				break;
			}
		}
	};
}
