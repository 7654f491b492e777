/*
 * Registers a new account for a scanned RFID code and, on success, logs the user in and closes the
 * host with RESULT_OK. onCreate reads the company code and RFID from the arguments, initView binds
 * the three text fields, and the register button, wired in onActivityCreated, starts Register.
 * Register checks the fields with AppUtils, sends the request while a wait dialog shows, and the
 * reply listener dismisses that dialog and either stores the user or shows the server message.
 */
package com.mivebex.attendance.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mivebex.attendance.R;
import com.mivebex.attendance.app.AttendanceApp;
import com.mivebex.attendance.inter.OnProtocolTaskListener;
import com.mivebex.attendance.parser.BaseParser;
import com.mivebex.attendance.parser.LoginParser;
import com.mivebex.attendance.request.RequestUrl;
import com.mivebex.attendance.task.ProtocolTask;
import com.mivebex.attendance.utils.AppUtils;
import com.mivebex.attendance.utils.UserKeeper;
import com.mivebex.attendance.utils.Variable;

/**
 * RFID验证注册界面
 */
public class RfidRegFragment extends Fragment {
	private static Activity activity;
	private View mViews;
	private EditText ev_account, ev_psw, ev_checkpsw;
	private TextView tv_register;
	/**
	 * Code pair handed over by the scan screen through the arguments.
	 */
	private String companycode, rfid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mViews = inflater.inflate(R.layout.fragment_register_rfid, container,
				false);
		initView();
		return mViews;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		tv_register.setOnClickListener(onClickListener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		Bundle args = getArguments();
		if (args != null) {
			companycode = args.getString("key_companycode");
			rfid = args.getString("key_rfid");
		}
	}

	/**
	 * 初始化界面元素
	 */
	private void initView() {
		ev_account = (EditText) mViews.findViewById(R.id.ev_reg_account);
		ev_psw = (EditText) mViews.findViewById(R.id.ev_reg_psw);
		ev_checkpsw = (EditText) mViews.findViewById(R.id.ev_reg_checkpsw);
		tv_register = (TextView) mViews.findViewById(R.id.tv_register);
	}

	/**
	 * 按钮事件监听
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_register:
				Register();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 注册用户
	 */
	private void Register() {
		String account = ev_account.getText().toString();
		String psw = ev_psw.getText().toString();
		String checkpsw = ev_checkpsw.getText().toString();
		// Mode 2 is passed to the shared check with no extra view; if the check fails, no request
		// is sent.
		if (AppUtils.isRegisterValid(2, getActivity(), null, account, psw,
				checkpsw)) {
			LoginParser baseParser = new LoginParser(account, psw);
			// Sends the fixed type RFID, the company code and the typed credentials, with an empty
			// fifth argument and the session token.
			baseParser.setHttpUriRequest(RequestUrl.UserRegister(
					"RFID", companycode, account, psw,
					"", Variable.getInstance().getToken()));
			ProtocolTask mProtocolTask = new ProtocolTask();
			mProtocolTask.setOnProtocolTaskListener(new OnProtocolTaskListener() {
				@Override
				public void onProgressUpdate(BaseParser parser) {
					AppUtils.dismiss();
					if (parser.getCode() == BaseParser.SUCCESS) {
						Toast.makeText(getActivity(), R.string.register_sucess,
								Toast.LENGTH_LONG).show();
						LoginEventHandle((LoginParser) parser);
					} else {
						AppUtils.showErrorMsg(getActivity(), parser.getMsg());
					}
				}
			});
			mProtocolTask.execute(baseParser);
			// Shown after execute is called; the listener dismisses it on any reply, success or
			// not.
			AppUtils.show_wait_msg(getActivity(), "");
		}

	}

	private void LoginEventHandle(LoginParser mLoginParser) {
		if (mLoginParser != null) {
			if (mLoginParser.getUserData() != null) {
				UserKeeper.keepToken(getActivity(), mLoginParser.getUserData());
				AttendanceApp.setUser(mLoginParser.getUserData());
				Intent intent = new Intent();
				// Result 1 with RESULT_OK tells the launching screen registration succeeded;
				// without user data the screen stays open.
				intent.putExtra("result", 1);
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			}
		}
	}
}
