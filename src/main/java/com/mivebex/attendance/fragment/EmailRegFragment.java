/*
 * Email sign-up screen: getCode validates the entered address and passwords, starts a 60-second
 * resend countdown on the button and asks the server to mail a code. Register validates again,
 * checks the code, posts the registration with the saved token and shows a wait dialog. One shared
 * listener handles the result: on success it stores the returned user and finishes the host
 * activity with RESULT_OK. Reply code 6 opens a company chooser whose confirm sends a binding
 * request back through the same listener. Register stores username and pwd in fields for the later
 * handlers to read; getCode sets pwd but keeps its address in a local variable.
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

public class EmailRegFragment extends Fragment{
	private View mViews;
	private TextView tv_getcode,tv_register;
	private EditText ev_num,ev_psw,ev_code,ev_checkpsw,ev_account;
	
	protected int selectedIndex;//对话框
	private String username;
	private String pwd;
	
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
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mViews = inflater.inflate(R.layout.fragment_register_email, container,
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
	
	private void initView(){
		ev_num = (EditText)mViews.findViewById(R.id.ev_reg_num);
		ev_psw = (EditText)mViews.findViewById(R.id.ev_reg_psw);
		ev_checkpsw = (EditText)mViews.findViewById(R.id.ev_reg_checkpsw);
		ev_code = (EditText)mViews.findViewById(R.id.ev_reg_code);
		tv_getcode = (TextView)mViews.findViewById(R.id.tv_reg_code);
		tv_register = (TextView)mViews.findViewById(R.id.tv_register);
	}
	
	
	private void getCode(){
		String username = ev_num.getText().toString();
		pwd = ev_psw.getText().toString();
		String checkpsw = ev_checkpsw.getText().toString();
		
		// The address is passed in both account positions; if validation fails, no countdown
		// starts and no request is sent.
		if (!AppUtils.isRegisterValid(1, getActivity(), username, username, pwd, checkpsw)) {
			return;
		}
		// The countdown starts before the request goes out, so the button is disabled at once and
		// a second tap can't queue another request while the first is in flight.
		codeTimeHandler();//倒计时提示获取验证码
		BaseParser baseParser = new BaseParser();
		baseParser.setHttpUriRequest(RequestUrl.getCode("MAIL", username));
		ProtocolTask mProtocolTask = new ProtocolTask();
		mProtocolTask.setOnProtocolTaskListener(new OnProtocolTaskListener() {
			
			@Override
			public void onProgressUpdate(BaseParser parser) {
				// On failure the pending tick is removed and time goes back to 60, so the button
				// reads its normal label and the next tap starts a full countdown.
				if (parser.getCode()!= BaseParser.SUCCESS) {
					handler.removeCallbacks(runnable);
					time = 60;
					tv_getcode.setText(R.string.get_check_code);
					tv_getcode.setClickable(true);
					// The code tip is shown only when the network is reported available.
					if (AppUtils.isNetAvailable(getActivity())) {
						AppUtils.showCodeTip(getActivity());
					}
				}
			}
		});
		mProtocolTask.execute(baseParser);
	}
	
	/**
	 * Seconds left on the resend countdown. It goes back to 60 when it reaches 0 or the request
	 * fails.
	 */
	private int time = 60;
	/**
	 * A Handler built without a Looper binds to the thread that constructs the fragment, so the
	 * ticks run on that thread and may touch the view.
	 */
	private Handler handler = new Handler();
	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			// Trace: time 60 shows "60s" and drops to 59, and the runnable re-posts itself one
			// second later; at time 1 it shows "1s" and drops to 0; the next run finds 0, restores
			// 60, the label and clickability, so the button is locked for about 61 seconds.
			if(time > 0){
				tv_getcode.setText(time+"s");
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
	
	private void codeTimeHandler(){
		handler.post(runnable);
	}
	
	private void Register(){
		// Saved in fields because the result listener and UserBind read them after this method
		// returns.
		username = ev_num.getText().toString();
		pwd = ev_psw.getText().toString();
		String checkpsw = ev_checkpsw.getText().toString();
		String code = ev_code.getText().toString();
		
		if (!AppUtils.isRegisterValid(1, getActivity(), username, username, pwd, checkpsw)) {
			return;
		}
		
		if (!AppUtils.isCodeValid(getActivity(), 1, code)) {
			return;
		}
		
		LoginParser baseParser = new LoginParser(username, pwd);
		baseParser.setHttpUriRequest(RequestUrl.UserRegister("MAIL", username, username, 
			pwd, code, Variable.getInstance().getToken()));
		
		ProtocolTask mProtocolTask = new ProtocolTask();
		mProtocolTask.setOnProtocolTaskListener(onProtocolTaskListener);
		mProtocolTask.execute(baseParser);
		// The wait dialog is closed by AppUtils.dismiss at the start of the listener, on success
		// and on error alike.
		AppUtils.show_wait_msg(getActivity(), "帐号注册中，请稍后...");
	}
	
	/**
	 * Shared by the registration request and the company-binding request; both send a LoginParser,
	 * which makes the casts below hold.
	 */
	OnProtocolTaskListener onProtocolTaskListener = new OnProtocolTaskListener() {
		
		@Override
		public void onProgressUpdate(BaseParser parser) {
			AppUtils.dismiss();
			if (parser.getCode() != BaseParser.SUCCESS) {
				LoginErrorEventHandle((LoginParser)parser);
			} else {
				Toast.makeText(getActivity(), parser.getMsg(), Toast.LENGTH_SHORT).show();
				registerEventHandler((LoginParser)parser,username,pwd);
			}
		}
	};
	
	private void registerEventHandler(LoginParser parser, String account, String psw){
		// Without user data in the reply, the toast is the only effect and the screen stays open.
		if (parser.getUserData() != null) {
			UserKeeper.keepToken(getActivity(),parser.getUserData());
			AttendanceApp.setUser(parser.getUserData());
			Intent intent = new Intent();
			intent.putExtra("result", 1);
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		}
	}
	
	private void RfidRegister(String pk, String account, String psw){
		Intent intent = new Intent(getActivity(), SubActivity.class);
		intent.putExtra("key_fragment_type",
				RfidFragment.class.getName());
		intent.putExtra("key_register_type", RegisterActivity.EMAIL_REGISTER);
		intent.putExtra("key_pk", pk);
		intent.putExtra("key_account", account);
		intent.putExtra("key_psw", psw);
		startActivity(intent);
	}
	
	private void LoginErrorEventHandle(final LoginParser parser) {
		int code = parser.getCode();
		String msg = parser.getMsg();
		switch (code) {
		// Code 6 carries a list of companies to choose from; if the list is null or empty, nothing
		// is shown.
		case 6:
			// 显示选择公司对话框
			if (parser.getList() != null && parser.getList().size() > 0) {
				final String[] choices = new String[parser.getList().size()];
				for (int i = 0; i < parser.getList().size(); i++) {
					choices[i] = parser.getList().get(i).getCompanyName();
				}
				// Reset here so a choice made in an earlier dialog doesn't carry over to this one.
				selectedIndex = 0;
				new AlertDialog.Builder(getActivity()).setTitle(msg)
						.setSingleChoiceItems(choices, 0, // 设置单选框
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog, int which) {
										// Updated only when a row is tapped. Confirming without a
										// tap uses the first row, set as the dialog opens.
										selectedIndex = which;
									}
								})
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog, int which) {
										CompanyItem company = parser.getList()
												.get(selectedIndex);
										// The pk comes from the user data in this error reply, not
										// from a stored user.
										UserBind(parser.getUserData().getPk(),company.getCompanyKey(), company.getEmployeeKey());
									}
								}).setNegativeButton("取消", null).create()
						.show();
			}
			break;
		default:
			// Every other error code only shows the server's message.
			AppUtils.showErrorMsg(getActivity(),msg);
			break;
		}
	}
	
	
	
	private void UserBind(String pk, final String companyKey, String employeeKey){
		// If any of the three keys is empty, the method returns without a request or a message.
		if (TextUtils.isEmpty(pk)
				|| TextUtils.isEmpty(companyKey)
				|| TextUtils.isEmpty(employeeKey)) {
			return ;
		}
		LoginParser baseParser = new LoginParser(username,pwd);
		// The Volley request carries the shared listener, so a binding result goes through the
		// same success and code-6 handling as registration.
		Request<BaseParser> request = RequestUrl.UserCompanyBind(pk, 
				companyKey, employeeKey, baseParser, onProtocolTaskListener);
		if(request != null){
			HttpUtil.addRequest(request);			
		}
	}
	
}
