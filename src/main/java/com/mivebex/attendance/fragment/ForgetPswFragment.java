/*
 * Password reset screen: tapping the email or SMS row picks the channel, recorded in tag, and
 * adjusts the single input field to match. ReSetpassword checks the input for that channel,
 * cancels any task still running from an earlier tap, and sends the reset request with an empty
 * account and the address or phone number as the target. The listener shows the server's error, or
 * a success message chosen by the current tag followed by a jump to the login screen.
 */
package com.mivebex.attendance.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.mivebex.attendance.R;
import com.mivebex.attendance.inter.OnProtocolTaskListener;
import com.mivebex.attendance.parser.BaseParser;
import com.mivebex.attendance.parser.LoginParser;
import com.mivebex.attendance.request.RequestUrl;
import com.mivebex.attendance.task.ProtocolTask;
import com.mivebex.attendance.utils.AppUtils;
import com.mivebex.attendance.utils.JumpUtils;

public class ForgetPswFragment extends Fragment{
	private RelativeLayout lay_email,lay_sms;
	private ImageView iv_email,iv_sms;
	private EditText et_account,et_target;
	private TextView tv_send;
	private Request<BaseParser> request;
	private ProtocolTask mProtocolTask;
	private View mViews;
	/**
	 * Email is the channel until the SMS row is tapped.
	 */
	private int tag = EMAIL_FORGET;
	
	/**
	 * Compared only with tag; the request itself carries the strings "SMS" or "MAIL".
	 */
	public static final int SMS_FORGET = 0;
	public static final int EMAIL_FORGET = 1;
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.lay_forget_email:
				ForgetEmail();
				break;
			case R.id.lay_forget_sms:
				ForgetSms();
				break;
			case R.id.tv_send:
				ReSetpassword();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mViews = inflater.inflate(R.layout.fragment_forgetpsw, container,
				false);
		initView();
		return mViews;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		lay_email.setOnClickListener(onClickListener);
		lay_sms.setOnClickListener(onClickListener);
		tv_send.setOnClickListener(onClickListener);
	}
	
	private void initView(){
		lay_email=(RelativeLayout) mViews.findViewById(R.id.lay_forget_email);
		lay_sms=(RelativeLayout)mViews.findViewById(R.id.lay_forget_sms);
		iv_email=(ImageView)mViews.findViewById(R.id.iv_forget_email);
		iv_sms=(ImageView)mViews.findViewById(R.id.iv_forget_sms);
		tv_send=(TextView) mViews.findViewById(R.id.tv_send);
		et_target=(EditText) mViews.findViewById(R.id.ed_pw);
	}
	
	private void ForgetEmail(){
		tag = EMAIL_FORGET;
		iv_email.setVisibility(View.VISIBLE);
		iv_sms.setVisibility(View.INVISIBLE);
		// Hint, keyboard type and text are all reset so a value typed for the other channel isn't
		// sent on this one.
		et_target.setHint(getResources().getText(R.string.input_regis_email));
		et_target.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		et_target.setText("");
	}
	
	private void ForgetSms(){
		tag = SMS_FORGET;
		iv_sms.setVisibility(View.VISIBLE);
		iv_email.setVisibility(View.INVISIBLE);
		et_target.setHint(getResources().getText(R.string.input_regis_phone));
		// TYPE_CLASS_NUMBER brings up a numeric keyboard for the phone number.
		et_target.setInputType(InputType.TYPE_CLASS_NUMBER);
		et_target.setText("");
	}
	private void ReSetpassword(){
		if(request != null && !request.hasHadResponseDelivered()){
			request.cancel();
		}
		// account stays empty on every path; the server is told who to reset only through target
		// and status.
		String account = "";
		String status = "";
		String target = et_target.getText().toString();
		if(tag == SMS_FORGET){
			// The empty check comes first so a blank field gets the "enter a number" prompt rather
			// than the format error; the email branch below uses the same order.
			if(TextUtils.isEmpty(target)){
				Toast.makeText(getActivity(), "请输入手机号码", Toast.LENGTH_SHORT).show();
				return;
			}
			if(!AppUtils.isMobileNO(target)){
				Toast.makeText(getActivity(), R.string.phone_num_error, Toast.LENGTH_SHORT).show();
				return;
			}
			status = "SMS";
		} else {
			if(TextUtils.isEmpty(target)){
				Toast.makeText(getActivity(), "请输入邮箱帐号", Toast.LENGTH_SHORT).show();
				return;
			}
			if(!AppUtils.isEmail(target)){
				Toast.makeText(getActivity(), R.string.email_num_error, Toast.LENGTH_SHORT).show();
				return;
			}
			status = "MAIL";
		}
		
		LoginParser baseParser = new LoginParser(account,"");
		baseParser.setHttpUriRequest(RequestUrl.forgetPsw(account, status, target));
		// A task still running from an earlier tap is cancelled before starting anew, and a fresh
		// ProtocolTask is built each time because an AsyncTask can execute only once.
		if(mProtocolTask != null
				&& AsyncTask.Status.RUNNING == mProtocolTask.getStatus()){
			mProtocolTask.cancel(true);
		}
		mProtocolTask = new ProtocolTask();
		mProtocolTask.setOnProtocolTaskListener(onProtocolTaskListener);
		mProtocolTask.execute(baseParser);
		
	}
	
	OnProtocolTaskListener onProtocolTaskListener = new OnProtocolTaskListener() {
		
		@Override
		public void onProgressUpdate(BaseParser parser) {
			if(parser.getCode() != BaseParser.SUCCESS){
				AppUtils.showErrorMsg(getActivity(), parser.getMsg());
			}else {
				// The message uses the channel selected when the reply arrives.
				if(tag == SMS_FORGET){
					AppUtils.showSucessMsg(getActivity(), "重置密码成功，新密码已经发送到您的注册手机！");
				} else {
					AppUtils.showSucessMsg(getActivity(), "重置密码成功，新密码已经发送到您的注册邮箱！");
				}
				// The login screen opens only after a successful reset; on error the user stays
				// here to try again.
				JumpUtils.jumpLogin(getActivity());
			}
		}
	};
	
	
	
}
