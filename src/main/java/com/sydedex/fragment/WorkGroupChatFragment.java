/*
 * Shows one chat conversation, one-to-one or group, and sends text with emoticons and pictures
 * through the chat SDK. onCreate reads the arguments and takes the company key from the cached
 * employee data. onActivityCreated registers a group locally, opens the conversation and sets up
 * the MessageAdapter; for a group it also asks the attendance server for the members, whose reply
 * adds them to the group and rebuilds the adapter. Every send, resend and forward passes through
 * sendMessage. Camera, gallery, resend and context-menu results reach onActivityResult only if the
 * host activity passes them on, since the intents are started on the activity.
 */
package com.sydedex.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.EMMessageListener;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.sydedex.activity.ContextMenu1;
import com.sydedex.adapter.MessageAdapter;
import com.sydedex.utils.ImageUtils;
import com.sydedex.utils.SmileUtils;
import com.mivebex.attendance.R;
import com.mivebex.attendance.app.AttendanceApp;
import com.mivebex.attendance.client.EmployeeData;
import com.mivebex.attendance.client.GroupUserItem;
import com.mivebex.attendance.inter.OnConversationListener;
import com.mivebex.attendance.inter.OnProtocolTaskListener;
import com.mivebex.attendance.parser.BaseParser;
import com.mivebex.attendance.parser.DisplayItem;
import com.mivebex.attendance.parser.EmployeeParser;
import com.mivebex.attendance.parser.GroupUserParser;
import com.mivebex.attendance.request.HttpUtil;
import com.mivebex.attendance.request.RequestUrl;
import com.mivebex.attendance.utils.AppUtils;
import com.mivebex.attendance.utils.Base32Utils;
import com.mivebex.attendance.utils.FileManager;

import custom.android.util.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 聊天界面 (1:1 or group). Arguments: key_group_id (the conversation id: the other user's chat name,
 * or the group id), key_type ("users" or "chatgroups"), register_name (the other user's name),
 * tochat_name (the group name). Text (with emoticons) and pictures (camera or gallery) are sent
 * through the chat SDK. The host passes on the results of the resend dialog, the context menu, the
 * camera and the gallery, which are all started on the activity.
 */
public class WorkGroupChatFragment extends Fragment implements View.OnClickListener {
	/**
	 * onActivityResult tells results apart by these codes: the context-menu code is handled
	 * whatever the result code, the others only with RESULT_OK.
	 */
	public static final int REQUEST_CODE_CONTEXT_MENU = 3;
	public static final int REQUEST_CODE_TEXT = 5;
	public static final int REQUEST_CODE_PICTURE = 7;
	/**
	 * Also stored as the "isLoation" value of camera pictures and of forwarded pictures.
	 */
	private static final int REQUEST_CODE_CAMERA = 18;
	/** Also the "isLoation" value of a picture from the gallery. */
	public static final int REQUEST_CODE_LOCAL = 19;

	private View mViews;
	private ListView listView;
	private EditText et_sendmessage;
	private View more;
	private LinearLayout ll_face_container;
	private MessageAdapter adapter;
	private EMConversation conversation;
	/** 会话id：the other user's chat name, or the group id */
	private String toChatUsername;
	private String chatType;
	private String registerName;
	private String toChatName;
	private boolean isGroup;
	/**
	 * Set just before the camera starts, which writes the picture into it through EXTRA_OUTPUT;
	 * onActivityResult sends it only if the file then exists.
	 */
	private File cameraFile;
	private EmployeeParser emparser;
	/**
	 * Stays null when no employee data is cached; it is passed as it is to the group member
	 * request.
	 */
	private String companyKey;
	/**
	 * The last member-list request, kept so a new call can cancel it while its reply is still
	 * pending.
	 */
	private Request<BaseParser> request;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// getArguments() must return a bundle here; a missing key leaves its field null.
		toChatUsername = args.getString("key_group_id");
		chatType = args.getString("key_type");
		registerName = args.getString("register_name");
		toChatName = args.getString("tochat_name");
		// Only the exact string "chatgroups" makes a group chat; "users", null or any other value
		// means one-to-one.
		isGroup = "chatgroups".equals(chatType);
		emparser = new EmployeeParser();
		emparser.setFileName("employee");
		// Reads the employee data from the local cache file "employee", without a network request.
		emparser.parse(emparser.readCache());
		EmployeeData employeeData = emparser.getEmployeeData();
		if (employeeData != null) {
			companyKey = employeeData.getCompanyKey();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mViews = inflater.inflate(R.layout.fragment_workgroupchat, container, false);
		listView = (ListView) mViews.findViewById(R.id.list);
		et_sendmessage = (EditText) mViews.findViewById(R.id.et_sendmessage);
		more = mViews.findViewById(R.id.more);
		ll_face_container = (LinearLayout) mViews.findViewById(R.id.ll_face_container);
		mViews.findViewById(R.id.btn_send).setOnClickListener(this);
		mViews.findViewById(R.id.btn_more).setOnClickListener(this);
		mViews.findViewById(R.id.iv_emoticons_normal).setOnClickListener(this);
		mViews.findViewById(R.id.btn_take_picture).setOnClickListener(this);
		mViews.findViewById(R.id.btn_picture).setOnClickListener(this);
		return mViews;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (isGroup) {
			// Runs before the conversation is opened, so the chat SDK already knows the group and
			// its name.
			registerGroup();
		}
		// The conversation is made with its type before the adapter asks for it by id.
		conversation = EMChatManager.getInstance().getConversationByType(toChatUsername,
				isGroup ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat);
		conversation.markAllMessagesAsRead();
		adapter = new MessageAdapter(getActivity(), this, toChatUsername, chatType, registerName);
		listView.setAdapter(adapter);
		// Shows the stored messages with the list scrolled to the newest.
		adapter.refreshSelectLast();
		initFaces();
		if (isGroup) {
			// Started only after the adapter exists, because its reply replaces the adapter.
			requestGroupData();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The listener lives only between onResume and onPause; messages that arrived while paused
		// are marked read and shown by the two calls below.
		EMChatManager.getInstance().addMessageListener(messageListener);
		conversation.markAllMessagesAsRead();
		adapter.refresh();
	}

	@Override
	public void onPause() {
		super.onPause();
		EMChatManager.getInstance().removeMessageListener(messageListener);
	}

	public ListView getListView() {
		return listView;
	}

	/**
	 * 注册群组：the chat server learns the group (its id is the attendance server's groupId), its name and
	 * that this account is a member.
	 */
	private void registerGroup() {
		EMGroup group = EMGroupManager.getInstance().getGroup(toChatUsername);
		// A group the SDK doesn't know yet is made locally under the same id.
		if (group == null) {
			group = new EMGroup(toChatUsername);
		}
		// An empty name keeps whatever name the group already has.
		if (!TextUtils.isEmpty(toChatName)) {
			group.setGroupName(toChatName);
		}
		group.addMember(EMChatManager.getInstance().getCurrentUser());
		EMGroupManager.getInstance().createOrUpdateLocalGroup(group);
	}

	/** 表情：a tap puts the emoticon's code into the text at the cursor. */
	private void initFaces() {
		for (int i = 0; i < SmileUtils.CODES.length; i++) {
			final String code = SmileUtils.CODES[i];
			ImageView face = new ImageView(getActivity());
			face.setImageResource(SmileUtils.ICONS[i]);
			face.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// getSelectionStart() is -1 when the field has no cursor; clamping to 0
					// inserts the emoticon at the front instead.
					int start = Math.max(et_sendmessage.getSelectionStart(), 0);
					et_sendmessage.getText().insert(start, SmileUtils.getSmiledText(getActivity(), code));
				}
			});
			// Width 0 with weight 1 makes all faces share the row equally: with ten codes each
			// face takes a tenth.
			ll_face_container.addView(face, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			sendText(et_sendmessage.getText().toString());
			break;
		case R.id.iv_emoticons_normal:
			// The face panel and the "more" panel exclude each other: opening one hides the other,
			// and a second tap on the same button closes it.
			more.setVisibility(View.GONE);
			ll_face_container.setVisibility(ll_face_container.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.btn_more:
			ll_face_container.setVisibility(View.GONE);
			more.setVisibility(more.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.btn_take_picture:
			selectPicFromCamera();
			break;
		case R.id.btn_picture:
			selectPicFromLocal();
			break;
		}
	}

	/** 发送文本消息; blank text sends nothing. */
	private void sendText(String content) {
		// Only the check is trimmed: "  hi " is sent with its spaces, while "   " sends nothing
		// and stays in the field.
		if (content.trim().length() == 0) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		if (isGroup) {
			message.setChatType(ChatType.GroupChat);
		}
		message.addBody(new TextMessageBody(content));
		// The receipt is the conversation id, so a group message goes to the group id and a
		// one-to-one message to the other user's chat name.
		message.setReceipt(toChatUsername);
		sendMessage(message);
		// The field is cleared as soon as the message is handed over; a later failure shows a
		// toast but doesn't bring the text back.
		et_sendmessage.setText("");
	}

	/** 拍照 */
	private void selectPicFromCamera() {
		cameraFile = FileManager.getSaveImageFile();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		// Started on the activity, not the fragment, so the result arrives at the activity with
		// REQUEST_CODE_CAMERA as it is.
		getActivity().startActivityForResult(intent, REQUEST_CODE_CAMERA);
	}

	/** 从图库选图片 */
	private void selectPicFromLocal() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		getActivity().startActivityForResult(intent, REQUEST_CODE_LOCAL);
	}

	/**
	 * 发送图片消息. from: REQUEST_CODE_CAMERA or REQUEST_CODE_LOCAL; the adapter reads it back as
	 * "isLoation", with the path as "RealPath" and the picked picture as "selectedImage".
	 */
	private void sendPicture(String path, int from, String selectedImage) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
		if (isGroup) {
			message.setChatType(ChatType.GroupChat);
		}
		message.setReceipt(toChatUsername);
		message.addBody(new ImageMessageBody(new File(path)));
		// sendPicture and forwardMessage both set these three attributes; the adapter reads them
		// back.
		message.setAttribute("isLoation", from);
		message.setAttribute("RealPath", path);
		message.setAttribute("selectedImage", selectedImage);
		sendMessage(message);
	}

	/**
	 * Sends (or sends again) the message; then this conversation counts as read, the list shows its end
	 * and the conversation list rebuilds.
	 */
	private void sendMessage(EMMessage message) {
		// Sending is asynchronous and the callbacks report the outcome later. onError posts its
		// toast with runOnUiThread so it shows on the UI thread; once the fragment is detached,
		// getActivity() is null and no toast is shown.
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {
				Config.e("消息发送成功");
			}

			@Override
			public void onError(int code, final String error) {
				Config.e("消息发送失败：" + error);
				final Activity activity = getActivity();
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activity, R.string.send_fail, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		// These steps run right after the hand-over, not after success, so the new message shows
		// at once while still being sent.
		conversation.markAllMessagesAsRead();
		adapter.refreshSelectLast();
		// The listener is null while no conversation list is registered; then only this screen
		// updates.
		OnConversationListener listener = AttendanceApp.getConversationListener();
		if (listener != null) {
			listener.OnConversationListener();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The menu's choice comes back as the result code itself, so this branch does not check
		// for RESULT_OK; without data nothing happens.
		if (requestCode == REQUEST_CODE_CONTEXT_MENU) {
			if (data == null) {
				return;
			}
			int position = data.getIntExtra("position", -1);
			EMMessage message = adapter.getItem(position);
			if (message == null) {
				return;
			}
			switch (resultCode) {
			case ContextMenu1.RESULT_CODE_COPY:
				ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setPrimaryClip(ClipData.newPlainText("message", ((TextMessageBody) message.getBody()).getMessage()));
				break;
			case ContextMenu1.RESULT_CODE_DELETE:
				conversation.removeMessage(message.getMsgId());
				// Keeps the list near the removed row: deleting row 5 shows row 4, and deleting
				// row 0 shows row 0.
				adapter.refreshSeekTo(position > 0 ? position - 1 : 0);
				// The conversation list is rebuilt too, since the conversation's messages have
				// changed.
				OnConversationListener listener = AttendanceApp.getConversationListener();
				if (listener != null) {
					listener.OnConversationListener();
				}
				break;
			case ContextMenu1.RESULT_CODE_FORWARD:
				forwardMessage(message);
				break;
			}
		} else if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CODE_CAMERA) {
				// A capture that wrote no file sends nothing.
				if (cameraFile != null && cameraFile.exists()) {
					sendPicture(cameraFile.getAbsolutePath(), REQUEST_CODE_CAMERA, cameraFile.getAbsolutePath());
				}
			} else if (requestCode == REQUEST_CODE_LOCAL) {
				if (data != null && data.getData() != null) {
					Uri selectedImage = data.getData();
					// A file uri gives its path directly; a gallery content uri is turned into a
					// file path by AppUtils, while the uri's own string is kept as
					// "selectedImage".
					String realPath = "file".equals(selectedImage.getScheme()) ? selectedImage.getPath()
							: AppUtils.getRealPathFromURI(getActivity(), selectedImage);
					sendPicture(realPath, REQUEST_CODE_LOCAL, selectedImage.toString());
				}
			} else if (requestCode == REQUEST_CODE_TEXT || requestCode == REQUEST_CODE_PICTURE) {
				// 重发
				EMMessage message = adapter.getItem(data.getIntExtra("position", -1));
				if (message != null) {
					// Resetting the status to CREATE lets the same message object go through
					// sendMessage again instead of a copy.
					message.status = EMMessage.Status.CREATE;
					sendMessage(message);
				}
			}
		}
	}

	/**
	 * 转发：the user picks one of the conversations, and a copy of the message is sent there.
	 */
	private void forwardMessage(final EMMessage message) {
		// Parallel lists: the dialog's row index "which" picks the conversation at the same index
		// in targets.
		final List<EMConversation> targets = new ArrayList<EMConversation>();
		List<String> names = new ArrayList<String>();
		Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
		// The table's own lock is held while its values are iterated, so a change made under that
		// lock can't happen mid-loop.
		synchronized (conversations) {
			for (EMConversation target : conversations.values()) {
				// Conversations with no messages are left out; the current one is listed if it has
				// any.
				if (target.getAllMessages().size() == 0) {
					continue;
				}
				String name = null;
				if (target.isGroup()) {
					EMGroup group = EMGroupManager.getInstance().getGroup(target.getUserName());
					name = group != null ? group.getGroupName() : null;
				} else {
					// A one-to-one conversation is labelled with its user name passed through
					// Base32Utils.decode; an empty result, or a group with no name, falls back to
					// the raw id.
					name = Base32Utils.decode(target.getUserName());
				}
				targets.add(target);
				names.add(TextUtils.isEmpty(name) ? target.getUserName() : name);
			}
		}
		new android.app.AlertDialog.Builder(getActivity()).setTitle(R.string.forward)
				.setItems(names.toArray(new String[names.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						EMConversation target = targets.get(which);
						// Only TXT copies text; every other type is handled as a picture and must
						// carry an ImageMessageBody.
						EMMessage copy = EMMessage.createSendMessage(message.getType());
						if (target.isGroup()) {
							copy.setChatType(ChatType.GroupChat);
						}
						copy.setReceipt(target.getUserName());
						if (message.getType() == EMMessage.Type.TXT) {
							copy.addBody(new TextMessageBody(((TextMessageBody) message.getBody()).getMessage()));
						} else {
							ImageMessageBody body = (ImageMessageBody) message.getBody();
							String path = body.getLocalUrl();
							// A received picture uses its downloaded copy when that file exists at
							// ImageUtils.getImagePath; otherwise the body's local url is used.
							if (message.direct == EMMessage.Direct.RECEIVE
									&& new File(ImageUtils.getImagePath(body.getRemoteUrl())).exists()) {
								path = ImageUtils.getImagePath(body.getRemoteUrl());
							}
							copy.addBody(new ImageMessageBody(new File(path)));
							// The copy is marked like a camera picture, with the file path also
							// used as "selectedImage".
							copy.setAttribute("isLoation", REQUEST_CODE_CAMERA);
							copy.setAttribute("RealPath", path);
							copy.setAttribute("selectedImage", path);
						}
						sendMessage(copy);
					}
				}).show();
	}

	/** A message for this conversation counts as read at once, and the list shows it. */
	private EMMessageListener messageListener = new EMMessageListener() {

		@Override
		public void onMessageReceived(List<EMMessage> messages) {
			for (EMMessage message : messages) {
				// A group message is addressed to the group id, while a one-to-one message comes
				// from the other user; either one equals toChatUsername when it belongs here.
				String id = message.getChatType() == ChatType.GroupChat ? message.getTo() : message.getFrom();
				if (toChatUsername.equals(id)) {
					conversation.markAllMessagesAsRead();
					adapter.refreshSelectLast();
					// One match is enough, since the refresh shows every new message, so the rest
					// of the batch isn't checked.
					return;
				}
			}
		}
	};

	/**
	 * 请求群组成员: they join the group on the chat server, and the list is rebuilt with their names
	 * (the reply is cached as "AddressBook1", which the adapter reads).
	 */
	private void requestGroupData() {
		if (request != null && !request.hasHadResponseDelivered()) {
			// Only a request whose reply hasn't been delivered is cancelled, so at most one reply
			// rebuilds the list.
			request.cancel();
		}
		GroupUserParser parser = new GroupUserParser();
		parser.setFileName("AddressBook1");
		request = RequestUrl.getGroupUserList(companyKey, toChatUsername, parser, onProtocolTaskListener);
		if (request != null) {
			// When RequestUrl returns no request, nothing is sent.
			HttpUtil.addRequest(request);
		}
	}

	private OnProtocolTaskListener onProtocolTaskListener = new OnProtocolTaskListener() {

		@Override
		public void onProgressUpdate(BaseParser parser) {
			if (parser.getCode() != BaseParser.SUCCESS) {
				// A failed reply only shows the server's message; the group and the list stay as
				// they were.
				AppUtils.showErrorMsg(getActivity(), parser.getMsg());
				return;
			}
			List<DisplayItem> members = ((GroupUserParser) parser).getList();
			// With no list, or with the fragment detached, the method ends here without touching
			// the group.
			if (members == null || getActivity() == null) {
				return;
			}
			EMGroup group = EMGroupManager.getInstance().getGroup(toChatUsername);
			for (DisplayItem item : members) {
				String chatUserName = ((GroupUserItem) item.getData()).getChatUserName();
				// Empty names and the literal text "null" are skipped, so neither is added as a
				// member.
				if (!TextUtils.isEmpty(chatUserName) && !chatUserName.equals("null")) {
					group.addMember(chatUserName);
				}
			}
			// The group is saved once, after all members are added.
			EMGroupManager.getInstance().createOrUpdateLocalGroup(group);
			// A new adapter replaces the old one, and the list scrolls to the newest message.
			adapter = new MessageAdapter(getActivity(), WorkGroupChatFragment.this, toChatUsername, chatType, registerName);
			listView.setAdapter(adapter);
			adapter.refreshSelectLast();
		}
	};
}
