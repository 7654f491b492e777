/*
 * Shows one colleague's name, mobile and mail, and offers chat, call and SMS actions for that
 * colleague. onCreate reads the colleague's chat id from the hosting activity's "CharUserId" extra
 * and the logged-in name. onActivityCreated wires the three icons and calls requestData, whose
 * response goes through onProtocolTaskListener into refreshData. refreshData fills the text views
 * and stores userName, chatUserName, employeeName and employeeMobile, the shared fields that
 * onClick checks before chatting, dialing or opening the SMS screen. Until that response arrives
 * these fields are null, so each action stops at a toast.
 */
package com.sydedex.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.mivebex.attendance.R;
import com.mivebex.attendance.app.AttendanceApp;
import com.mivebex.attendance.app.SubTitleActivity;
import com.mivebex.attendance.fragment.BaseFragmentHasFooter;
import com.mivebex.attendance.fragment.MessageFragment;
import com.mivebex.attendance.inter.OnProtocolTaskListener;
import com.mivebex.attendance.parser.AbEmployeeParser;
import com.mivebex.attendance.parser.BaseParser;
import com.mivebex.attendance.parser.EmployeeParser;
import com.mivebex.attendance.request.HttpUtil;
import com.mivebex.attendance.request.RequestUrl;
import com.mivebex.attendance.utils.AppUtils;
import com.mivebex.attendance.utils.JumpUtils;

import custom.android.net.NetworkUtil;
import custom.android.util.Config;

/**
 * 通道,同事显示类
 */
public class YunFriendsColleagueFragment extends BaseFragmentHasFooter implements View.OnClickListener{
	/**
	 * Chat user id taken from the launching intent and sent as the lookup key in requestData.
	 */
	private String charUserId;
	private View mViews;
	private String companyKey;
	private EmployeeParser emparser;
	private ImageView iv_telephone;
	private ImageView iv_message;
	private ImageView iv_chat;
	private TextView tv_employeeName;
	private TextView tv_employeeMobile;
	private TextView tv_employeeMail;
	private String chatUserName;
	private String userName;
	private String employeeName;
	private String employeeMobile;
	/**
	 * Name of the logged-in user, left null when the session check in onCreate fails; compared
	 * with userName to block chatting with oneself.
	 */
	private String mUserName;
	
	/**
	 * Last colleague request, kept so that a repeated requestData can cancel one still waiting for
	 * its response.
	 */
	private Request<BaseParser> request;

	OnProtocolTaskListener onProtocolTaskListener = new OnProtocolTaskListener() {

		@Override
		public void onProgressUpdate(BaseParser parser) {

			AppUtils.dismiss();

			// The parser is dereferenced before any null check, so the request layer has to
			// deliver one. On success it is the AbEmployeeParser created in requestData, which is
			// what makes the cast below hold.
			if (parser.getCode() != BaseParser.SUCCESS) {
				AppUtils.showErrorMsg(getActivity(), parser.getMsg());
			} else {
				refreshData((AbEmployeeParser) parser);
			}

		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		emparser = new EmployeeParser();
		emparser.setFileName("employee");
		emparser.parse(emparser.readCache());
		charUserId = getActivity().getIntent().getStringExtra("CharUserId");
		if (AttendanceApp.isSessionValid(getActivity(), true)) {
			mUserName = AttendanceApp.getCurrentUser().getName();
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mViews = inflater.inflate(R.layout.fragment_colleague, container, false);
		iv_telephone = (ImageView) mViews.findViewById(R.id.iv_telephone);
		iv_message = (ImageView) mViews.findViewById(R.id.iv_message);
		iv_chat = (ImageView) mViews.findViewById(R.id.iv_chat);
		tv_employeeName = (TextView) mViews.findViewById(R.id.tv_employeeName);
		tv_employeeMobile = (TextView) mViews.findViewById(R.id.tv_employeeMobile);
		tv_employeeMail = (TextView) mViews.findViewById(R.id.tv_employeeMail);
		return mViews;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		iv_telephone.setOnClickListener(this);
		iv_message.setOnClickListener(this);
		iv_chat.setOnClickListener(this);
		
		requestData();
	}
	
	/**
	 * 请求同事信息
	 */
	private void requestData() {
		// Only a request whose response has not yet been delivered is cancelled, so an older reply
		// cannot land after the newer request.
		if (request != null && !request.hasHadResponseDelivered()) {
			request.cancel();
		}

		AbEmployeeParser parser = new AbEmployeeParser();

		request = RequestUrl.getColleagueByCharUserId(charUserId, parser, onProtocolTaskListener);

		// The request builder can return null; then nothing is queued and the views stay as
		// inflated.
		if (request != null) {
			HttpUtil.addRequest(request);
		}

	}
	
	/**
	 * 刷新同事信息
	 * @param parser
	 */
	private void refreshData(AbEmployeeParser parser) {
		if(parser != null ){
			// These values are kept in fields because onClick reads them long after this response
			// has been handled.
			chatUserName = parser.getmData().getChatUserName();
			userName = parser.getmData().getUserName();
			Config.e("userName222=========="+userName);
			employeeName = parser.getmData().getEmployeeName();
			employeeMobile = parser.getmData().getEmployeeMobile();
			String employeeMail = parser.getmData().getEmployeeMail();
			tv_employeeName.setText(employeeName);
			tv_employeeMobile.setText(employeeMobile);
			tv_employeeMail.setText(employeeMail);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_chat://聊天
			if (null != getActivity() && NetworkUtil.isNetWorkAvailable(getActivity())) {
				Config.e("得到的登录名称为=="+userName);
				// The logged-in name, when known, matching the colleague's userName means the user
				// tapped their own entry.
				if(mUserName != null && mUserName.equals(userName)){
					Toast.makeText(getActivity(), "不能和自己聊天。。", Toast.LENGTH_SHORT).show();
				}else{
					// A colleague without a chat account can arrive as null, as empty text or as
					// the literal text "null"; each of these ends the case here with a toast.
					if (userName == null || userName.equals("null") || userName.equals("")) {
						Toast.makeText(getActivity(), "聊天对象没有注册聊天账户，不能聊天。",Toast.LENGTH_SHORT).show();
						break;
					}
					Config.e("4--聊天的对象为："+employeeName);
					// Opens the chat with the logged-in name, the colleague's userName and
					// chatUserName, and the "users" type.
					JumpUtils.jumpChat(getActivity(), mUserName, userName, chatUserName, "users");
					
				}
			} else {
				Toast.makeText(getActivity(), "网络连接已断开，您不能聊天。",Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.iv_telephone://打电话
			if (null != getActivity() && NetworkUtil.isNetWorkAvailable(getActivity())) {
				// Null or the literal text "null" means no number was supplied; any other value
				// goes on to be dialed.
				if (employeeMobile == null || employeeMobile.equals("null")) {
					Toast.makeText(getActivity(), "电话号码为空，您不能打电话。",Toast.LENGTH_SHORT).show();
					break;
				}
				showTelephone();
			} else {
				Toast.makeText(getActivity(), "网络连接已断开，您不能打电话。",Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.iv_message://发短信
			if (null != getActivity() && NetworkUtil.isNetWorkAvailable(getActivity())) {
				// Same number check as the call case, so SMS and calling accept and reject the
				// same values.
				if (employeeMobile == null || employeeMobile.equals("null")) {
					Toast.makeText(getActivity(), "电话号码为空，您不能发短信。",Toast.LENGTH_SHORT).show();
					break;
				}
				showMessage();
			} else {
				Toast.makeText(getActivity(), "网络连接已断开，您不能发短信。",Toast.LENGTH_SHORT).show();
			}
			break;

		}

	}
	
	/**
	 * 打电话
	 */
	private void showTelephone() {
		String number = employeeMobile;
		// ACTION_CALL places the call at once instead of opening the dialer, so the app needs the
		// CALL_PHONE permission for this to succeed.
		Intent intent = new Intent();
		// 指定intent的action
		intent.setAction(Intent.ACTION_CALL);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// 设置intent关联的数据，这里设置电话号码
		intent.setData(Uri.parse("tel:" + number));
		startActivity(intent);
	}
	
	/**
	 * 发短信
	 */
	private void showMessage() {
		// The fragment class name, title and number travel as extras to SubTitleActivity, the same
		// launch pattern YunFriendsFragment uses for its screens.
		Intent intent = new Intent(getActivity(), SubTitleActivity.class);
		intent.putExtra("key_fragment_type",
				MessageFragment.class.getName());
		intent.putExtra("key_title", "发送短信");
		intent.putExtra("employeeMobile", employeeMobile);
		startActivity(intent);
	}
}
