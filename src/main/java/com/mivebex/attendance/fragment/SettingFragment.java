/*
 * Runs the settings screen: one shared click listener sends taps to opening the profile or
 * reminder screens, checking for updates, or confirming an unbind or a logout. Views are looked up
 * in onCreateView, and onActivityCreated then attaches the listener and shows the version, so it
 * relies on those fields already being set. A confirmed logout runs the local Logout steps and
 * jumps to login. A confirmed unbind first sends a server request, and only a success response
 * from it runs that same logout-and-jump path.
 */
package com.mivebex.attendance.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.mivebex.attendance.R;
import com.mivebex.attendance.app.AttendanceApp;
import com.mivebex.attendance.app.SubTitleActivity;
import com.mivebex.attendance.client.UserData;
import com.mivebex.attendance.inter.OnProtocolTaskListener;
import com.mivebex.attendance.parser.BaseParser;
import com.mivebex.attendance.request.HttpUtil;
import com.mivebex.attendance.request.RequestUrl;
import com.mivebex.attendance.utils.AppUtils;
import com.mivebex.attendance.utils.JumpUtils;
import com.mivebex.attendance.utils.Variable;

import custom.android.util.CommonUtil;
import custom.android.util.Config;

public class SettingFragment extends Fragment {
	private View mViews;
	private TextView tv_basic_data, tv_remind , tv_version , tv_logout , tv_unbind;
	private RelativeLayout lay_update;
	private Request<BaseParser> request;
	/**
	 * One listener serves every clickable view and picks the action by view id; an id without a
	 * case falls to default and does nothing.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_remind:
				showRemind();
				break;
			case R.id.tv_basic_data:
				showUserMsg();
				break;
			case R.id.layout_version:
				AppUtils.checkUpdate(getActivity(), false);
				break;
			case R.id.tv_unbind:
				unBind();
				break;
			case R.id.tv_logout:
				UserLogout();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Receives the unbind response. A non-success code only shows the server message, so the user
	 * stays logged in; success runs the same local logout and login jump as the logout button.
	 */
	OnProtocolTaskListener onProtocolTaskListener = new OnProtocolTaskListener() {
		
		@Override
		public void onProgressUpdate(BaseParser parser) {
			if (parser.getCode() != BaseParser.SUCCESS) {			
			    AppUtils.showErrorMsg(getActivity(),parser.getMsg());
			}else{
				Logout();
				JumpUtils.jumpLogin(getActivity());
			}
		}
	};
	
	/**
	 * Only looks up views here; click listeners are attached later in onActivityCreated, which
	 * dereferences these fields.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mViews = inflater.inflate(R.layout.fragment_setting, container, false);
		lay_update = (RelativeLayout) mViews.findViewById(R.id.layout_version);
		tv_basic_data = (TextView) mViews.findViewById(R.id.tv_basic_data);
		tv_remind = (TextView) mViews.findViewById(R.id.tv_remind);
		tv_version = (TextView) mViews.findViewById(R.id.tv_version);
		tv_logout = (TextView) mViews.findViewById(R.id.tv_logout);
		tv_unbind = (TextView) mViews.findViewById(R.id.tv_unbind);
		return mViews;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		tv_basic_data.setOnClickListener(onClickListener);
		tv_remind.setOnClickListener(onClickListener);
		tv_logout.setOnClickListener(onClickListener);
		tv_unbind.setOnClickListener(onClickListener);
		lay_update.setOnClickListener(onClickListener);
		// Shows the app's version name in the version row; the row itself, not this text, is what
		// triggers the update check.
		String version = CommonUtil.getVersionName(getActivity());
		tv_version.setText(version);
	}

	
	/**
	 * Cancels an earlier unbind request that has not yet delivered a response, so one pending
	 * request at a time can reach the listener. If RequestUrl returns null, nothing is queued and
	 * the listener is never called.
	 */
	private void unBindRequest(){
		if ((request != null) && !request.hasHadResponseDelivered()) {
			request.cancel();
		}
		BaseParser baseParser = new BaseParser();
		UserData user = AttendanceApp.getCurrentUser();
		request = RequestUrl.UserUnBind(user.getPk(), user.getEmployeeKey(),
				user.getCompanyKey(), baseParser, onProtocolTaskListener);
		if (request != null) {
			HttpUtil.addRequest(request);
		}
		
	}
	/**
	 * The unbind only happens on the positive button; the negative button has a null listener and
	 * just closes the dialog.
	 */
	private void unBind() {
		AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.is_remove_company)
				.setPositiveButton(R.string.OK,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								unBindRequest();
							}
						}).setNegativeButton(R.string.Cancel, null).create();
		dialog.show();
	}
	
	/**
	 * The logout makes no server call: it clears state locally and goes straight to the login
	 * screen.
	 */
	private void UserLogout() {
		AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.AreYouExit)
				.setPositiveButton(R.string.OK,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Logout();
								JumpUtils.jumpLogin(getActivity());
							}
						}).setNegativeButton(R.string.Cancel, null).create();
		dialog.show();
	}

	/**
	 * Sets the logout flag on the shared Variable singleton and stops the wifi service; both
	 * callers jump to login right after this.
	 */
	private void Logout() {
		Variable.getInstance().setLogout(true);
		AttendanceApp.stopWifiService();

	}

	private void HuanXinLogout() {
		EMChatManager.getInstance().logout(new EMCallBack() {

			@Override
			public void onSuccess() {
				Config.i( "退出成功！");
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {
			}
		});
	}

	/**
	 * SubTitleActivity is told which fragment to host by its class name under key_fragment_type,
	 * with key_title supplying the title text.
	 */
	private void showUserMsg() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), SubTitleActivity.class);
		intent.putExtra("key_fragment_type", UserMsgFragment.class.getName());
		intent.putExtra("key_title", "个人基本资料");
		startActivity(intent);
	}

	private void showRemind() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), SubTitleActivity.class);
		intent.putExtra("key_fragment_type", RemindFragment.class.getName());
		intent.putExtra("key_title", "签退提醒设置");
		startActivity(intent);
	}

}
