/*
 * Drives SMS sign-up: the user enters a number, a password twice and a code. getCode validates the
 * inputs, starts a 60-second countdown on the code button and requests a code; a failed request
 * stops the countdown and re-enables the button. Register validates the inputs plus the code and
 * sends a registration request with the device token. onProtocolTaskListener handles the result:
 * success stores the user and finishes the activity, and error code 6 with a company list opens a
 * company picker whose bind request reports back to the same listener. username and pwd are
 * captured at click time and reused by the bind and success steps.
 */
package com.mivebex.attendance.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.mivebex.attendance.R;
import com.mivebex.attendance.app.AttendanceApp;
import com.mivebex.attendance.app.RegisterActivity;
import com.mivebex.attendance.app.SubActivity;
import com.mivebex.attendance.client.CompanyItem;
import com.mivebex.attendance.inter.OnProtocolTaskListener;
import com.mivebex.attendance.parser.BaseParser;
import com.mivebex.attendance.parser.LoginParser;
import com.mivebex.attendance.request.HttpUtil;
import com.mivebex.attendance.request.RequestUrl;
import com.mivebex.attendance.task.ProtocolTask;
import com.mivebex.attendance.utils.AppUtils;
import com.mivebex.attendance.utils.UserKeeper;
import com.mivebex.attendance.utils.Variable;

public class SmsRegFragment extends Fragment {
	private View mViews;
	private EditText ev_num, ev_psw, ev_checkpsw, ev_code;
	private TextView tv_getcode, tv_register;
	private String username, pwd;
	/**
	 * Routes taps by view id to either requesting a code or submitting the registration.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_reg_code:
				getCode();
				break;
			case R.id.tv_register:
				Register();
				break;
			default:
				break;
			}

		}
	};
	/**
	 * Seconds left before a new code can be requested. It is reset to 60 once the countdown
	 * reaches 0 or the request fails, so every later request starts from the full minute.
	 */
	private int time = 60;
	private Handler handler = new Handler();
	/**
	 * Each run shows the remaining seconds, blocks the button, decrements and reschedules itself
	 * after 1000 ms. From 60 it shows "60s" down to "1s", and on the next run time is 0, so the
	 * label and clickability are restored and time goes back to 60.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (time > 0) {
				tv_getcode.setText(time + "s");
				tv_getcode.setClickable(false);
				time--;
				handler.postDelayed(runnable, 1000);
			} else {
				time = 60;
				tv_getcode.setText(R.string.get_check_code);
				tv_getcode.setClickable(true);
			}
		}
	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mViews = inflater.inflate(R.layout.fragment_register_sms, container,
				false);
		initView();
		return mViews;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		tv_getcode.setOnClickListener(onClickListener);
		tv_register.setOnClickListener(onClickListener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void initView() {
		ev_num = (EditText) mViews.findViewById(R.id.ev_reg_num);
		ev_psw = (EditText) mViews.findViewById(R.id.ev_reg_psw);
		ev_checkpsw = (EditText) mViews.findViewById(R.id.ev_reg_checkpsw);
		ev_code = (EditText) mViews.findViewById(R.id.ev_reg_code);
		tv_getcode = (TextView) mViews.findViewById(R.id.tv_reg_code);
		tv_register = (TextView) mViews.findViewById(R.id.tv_register);

	}
	
	/**
	 * The number is passed as both of the two middle arguments to the validator. The countdown
	 * starts before the request is sent, so the button is disabled straight away.
	 */
	private void getCode(){
		username = ev_num.getText().toString();
		pwd = ev_psw.getText().toString();
		String psw2 = ev_checkpsw.getText().toString();
		if (AppUtils.isRegisterValid(0, getActivity(), username, username,
				pwd, psw2)) {
			codeTimeHandler();
			BaseParser baseParser = new BaseParser();
			baseParser.setHttpUriRequest(RequestUrl.getCode("SMS", username));
			ProtocolTask mProtocolTask = new ProtocolTask();
			mProtocolTask
					.setOnProtocolTaskListener(new OnProtocolTaskListener() {
						@Override
						public void onProgressUpdate(BaseParser parser) {
							if (parser.getCode() != BaseParser.SUCCESS) {
								// Removing the pending tick stops the countdown; without it the
								// runnable would keep relabelling the button after this reset.
								handler.removeCallbacks(runnable);
								time = 60;
								tv_getcode.setText(R.string.get_check_code);
								tv_getcode.setClickable(true);
							    // The code tip is shown only when the network is available.
							    if (AppUtils.isNetAvailable(getActivity())){
							    	AppUtils.showCodeTip(getActivity());
							    }
							}
						}
					});
			mProtocolTask.execute(baseParser);

		}
	}
	private void codeTimeHandler() {
		handler.post(runnable);
	}

	private void Register() {

		username = ev_num.getText().toString();
		pwd = ev_psw.getText().toString();
		String psw2 = ev_checkpsw.getText().toString();
		String code = ev_code.getText().toString();
		if (AppUtils.isRegisterValid(0, getActivity(), username, username,
				pwd, psw2) && AppUtils.isCodeValid(getActivity(), 0, code)) {
			
			// The parser carries the typed credentials alongside the request.
			LoginParser baseParser = new LoginParser(username,pwd);
			baseParser.setHttpUriRequest(RequestUrl.UserRegister("SMS",
					username, username, pwd, code, Variable.getInstance()
							.getToken()));
			ProtocolTask mProtocolTask = new ProtocolTask();
			mProtocolTask.setOnProtocolTaskListener(onProtocolTaskListener);
			mProtocolTask.execute(baseParser);
			AppUtils.show_wait_msg(getActivity(), "帐号注册中，请稍后...");

		}
	}
	/**
	 * Shared by Register and UserBind, so a bind response goes through the same success and error
	 * handling as a direct registration.
	 */
	OnProtocolTaskListener onProtocolTaskListener = new OnProtocolTaskListener() {
		@Override
		public void onProgressUpdate(BaseParser parser) {
			AppUtils.dismiss();
			if (parser.getCode() != BaseParser.SUCCESS) {
				// The casts hold because both senders build a LoginParser.
				LoginErrorEventHandle((LoginParser)parser);
			} else {
				Toast.makeText(getActivity(), parser.getMsg(), Toast.LENGTH_SHORT).show();
				registerEventHandler((LoginParser)parser,username,pwd);
			}
		}
	};

	/**
	 * If the response carries no user data, nothing further happens: the toast has shown but the
	 * activity stays open.
	 */
	private void registerEventHandler(LoginParser mLoginParser,String account,String psw) {		
		if (mLoginParser.getUserData() != null) {		
			UserKeeper.keepToken(getActivity(), mLoginParser.getUserData());
			AttendanceApp.setUser(mLoginParser.getUserData());
			Intent intent = new Intent();
			intent.putExtra("result", 1);
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		}
	}

	private void RfidRegister(String pk ,String account,String psw) {
		Intent intent = new Intent(getActivity(), SubActivity.class);
		intent.putExtra("key_fragment_type", RfidFragment.class.getName());
		intent.putExtra("key_register_type", RegisterActivity.SMS_REGISTER);
		intent.putExtra("key_pk",pk);
		intent.putExtra("key_account",account);
		intent.putExtra("key_psw",psw);
		startActivity(intent);
	}
	
	/**
	 * Only code 6 with a non-empty company list leads to the picker; code 6 with a null or empty
	 * list shows nothing at all, and any other code shows the server message.
	 */
	private void LoginErrorEventHandle(final LoginParser parser) {
		final int code = parser.getCode();
		String msg = parser.getMsg();
		switch (code) {
		case 6:
			if (parser.getList() != null && parser.getList().size() > 0) {
				String[] choices = new String[parser.getList().size()];
				for (int i = 0; i < parser.getList().size(); i++) {
					choices[i] = parser.getList().get(i).getCompanyName();
				}
				// the dialog starts with the first company checked
				selectedIndex = 0;
				new AlertDialog.Builder(getActivity())
						.setTitle(msg)
						.setSingleChoiceItems(choices, 0,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										// Records the checked row, since the positive button's
										// which argument does not give the chosen item.
										selectedIndex = which;
									}
								})
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										// Uses the last checked row, which is row 0 if the user
										// never tapped one.
										CompanyItem mCompanyItem = parser.getList().get(
												selectedIndex);
										UserBind(parser.getUserData().getPk(),mCompanyItem.getCompanyKey(),mCompanyItem.getEmployeeKey());
									}
								}).setNegativeButton("取消", null).create()
						.show();
			}

			break;
		default:
			AppUtils.showErrorMsg(getActivity(), msg);
			break;
		}
	}
	
	/**
	 * Kept as a field so both dialog listeners can share the chosen index.
	 */
	protected int selectedIndex;
	private void UserBind(String pk,String companykey,String emcode){
		// Skips silently if pk, company key or employee key is empty. Otherwise a fresh
		// LoginParser with the stored credentials receives the result, so a successful bind
		// finishes the activity through registerEventHandler; a null request is never queued.
		if (!TextUtils.isEmpty(pk)&&!TextUtils.isEmpty(companykey)&&!TextUtils.isEmpty(emcode)){
			LoginParser baseParser = new LoginParser(username,pwd);
		
			Request<BaseParser> request = RequestUrl.UserCompanyBind(pk,companykey,emcode,baseParser, onProtocolTaskListener);
			if(request != null){
				HttpUtil.addRequest(request);
				
			}
		}
	}
}
