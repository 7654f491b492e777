/*
 * Runs the sign-in screen. Login reads the account and password and hands a LoginParser to a
 * ProtocolTask, and onProtocolTaskListener splits the result by code. On success, LoginEventHandle
 * stores the user and opens the main screen, or opens RFID binding when the account lacks company
 * keys. On failure, LoginErrorEventHandle shows dialogs that send Volley requests through
 * AdminLogin or UserBind, and these report back to the same listener. Those two methods reuse the
 * username and pwd fields that Login sets, so they only make sense after a Login call.
 */
package com.mivebex.attendance.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.mivebex.attendance.R;
import com.mivebex.attendance.client.CompanyItem;
import com.mivebex.attendance.fragment.EmailRegFragment;
import com.mivebex.attendance.fragment.ForgetPswFragment;
import com.mivebex.attendance.fragment.RfidFragment;
import com.mivebex.attendance.fragment.SmsRegFragment;
import com.mivebex.attendance.inter.OnProtocolTaskListener;
import com.mivebex.attendance.model.PushModel;
import com.mivebex.attendance.parser.BaseParser;
import com.mivebex.attendance.parser.LoginParser;
import com.mivebex.attendance.request.HttpUtil;
import com.mivebex.attendance.request.RequestUrl;
import com.mivebex.attendance.task.ProtocolTask;
import com.mivebex.attendance.utils.AppUtils;
import com.mivebex.attendance.utils.JumpUtils;
import com.mivebex.attendance.utils.UserKeeper;
import com.mivebex.attendance.utils.Variable;

import custom.android.util.Config;

public class LoginActivity extends Activity {

    private EditText et_UserName;

    private EditText et_PassWord;

    private TextView tv_ForgetPsw;

    private TextView tv_Login;

    private ImageView iv_Sms;

    private ImageView iv_Email;

    private ImageView iv_Rfid;

    /**
     * Set on each Login tap and reused by AdminLogin and UserBind, so these hold the last
     * submitted values rather than whatever is typed now.
     */
    private String username,pwd;
    /**
     * Name of the session user found at start-up or after a registration screen returns;
     * LoginEventHandle compares it with the submitted name.
     */
    private String username_cache;

    /**
     * Task for the most recent Login call; a new call cancels it if it is still running.
     */
    private ProtocolTask mProtocolTask;

    /**
     * Parser from the last result whose code was SUCCESS, read only by LoginEventHandle.
     */
    private LoginParser mLoginParser;

    /**
     * Row chosen in the company dialog; a value equal to the company count means the extra RFID
     * row.
     */
    protected int selectedIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }

    /**
     * Wires all five clickable views to the single listener, then pre-fills the account field when
     * the session check passes.
     */
    private void initView(){

        et_UserName = (EditText)findViewById(R.id.ed_account);
        et_PassWord = (EditText)findViewById(R.id.ed_pw);
        tv_ForgetPsw = (TextView)findViewById(R.id.tv_forget_psw);
        tv_Login = (TextView)findViewById(R.id.tv_login);
        iv_Sms = (ImageView)findViewById(R.id.iv_sms);
        iv_Email = (ImageView)findViewById(R.id.iv_email);
        iv_Rfid = (ImageView)findViewById(R.id.iv_rfid);

        tv_ForgetPsw.setOnClickListener(onClickListener);
        tv_Login.setOnClickListener(onClickListener);
        iv_Sms.setOnClickListener(onClickListener);
        iv_Email.setOnClickListener(onClickListener);
        iv_Rfid.setOnClickListener(onClickListener);
        if(AttendanceApp.isSessionValid(getApplicationContext(), true)){
            username_cache = AttendanceApp.getCurrentUser().getName();
            et_UserName.setText(username_cache);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        AppUtils.checkUpdate(this, true);
    }

    /**
     * The request code is never checked, so any returning activity counts. The account field is
     * refilled only when data is non-null and the result is RESULT_OK; the "result" extra is only
     * logged.
     */
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        if (data != null) {
            int result = data.getIntExtra("result", 0);
            Config.e(result);
            if (resultCode == Activity.RESULT_OK) {

                if (AttendanceApp.isSessionValid(getApplicationContext(), true)) {
                    username_cache = AttendanceApp.getCurrentUser().getName();
                    et_UserName.setText(username_cache);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Dispatches by view id; an id not listed here does nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            switch(v.getId()){

                case R.id.tv_forget_psw:
                    ForgetPsw();
                    break;

                case R.id.tv_login:
                    Login();
                    break;

                case R.id.iv_sms:
                    SmsRegister();
                    break;

                case R.id.iv_email:
                    EmailRegister();
                    break;

                case R.id.iv_rfid:
                    RfidRegister();
                    break;


            }
        }

    };

    /**
     * If either field is empty, a toast is shown and no request is made. Otherwise the request URI
     * carries both values plus the token held by the Variable singleton.
     */
    private void Login(){
        username = et_UserName.getText().toString();
        pwd = et_PassWord.getText().toString();
        if(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(pwd)){
            LoginParser loginParser = new LoginParser(username, pwd);
            loginParser.setHttpUriRequest(RequestUrl.UserLogin(username, pwd, Variable.getInstance().getToken()));
            // Cancels a still-running earlier login so that two login tasks never run together
            // from this screen.
            if (mProtocolTask != null
                    && AsyncTask.Status.RUNNING == mProtocolTask.getStatus()) {
                mProtocolTask.cancel(true);
            }
            mProtocolTask = new ProtocolTask();
            mProtocolTask.setOnProtocolTaskListener(onProtocolTaskListener);
            mProtocolTask.execute(loginParser);
        }else{
            Toast.makeText(getApplicationContext(), "请输入帐号或密码", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Shared by the ProtocolTask and by the AdminLogin and UserBind requests, so results from all
     * three take the same success/error split. The casts hold because each of those callers builds
     * a LoginParser.
     */
    OnProtocolTaskListener onProtocolTaskListener = new OnProtocolTaskListener() {

        @Override
        public void onProgressUpdate(BaseParser result) {

            if(result.getCode() != BaseParser.SUCCESS){

                LoginErrorEventHandle((LoginParser) result);

            }else{
                Config.e("成功以后的返回值="+result.getCode());
                mLoginParser = (LoginParser) result;
                LoginEventHandle();
            }
        }

    };


    /**
     * Both registration screens start with request code 1, so their return goes through
     * onActivityResult, which refreshes the account field.
     */
    private void SmsRegister(){
        Intent i = new Intent(getApplicationContext(), RegisterActivity.class);
        i.putExtra("key_fragment_type", SmsRegFragment.class.getName());
        i.putExtra("key_register_type", RegisterActivity.SMS_REGISTER);
        i.putExtra("key_title", "手机注册");
        startActivityForResult(i, 1);
    }

    private void EmailRegister(){
        Intent i = new Intent(getApplicationContext(), RegisterActivity.class);
        i.putExtra("key_fragment_type", EmailRegFragment.class.getName());
        i.putExtra("key_register_type", RegisterActivity.EMAIL_REGISTER);
        i.putExtra("key_title", "邮件注册");
        startActivityForResult(i, 1);

    }

    /**
     * The no-argument overload, used from the RFID icon: it starts for a result like the
     * registration screens, but without a title or pk.
     */
    private void RfidRegister(){
        Intent i = new Intent(getApplicationContext(), SubActivity.class);
        i.putExtra("key_fragment_type", RfidFragment.class.getName());
        i.putExtra("key_register_type", RegisterActivity.RFID_REGISTER);
        startActivityForResult(i, 1);
    }

    /**
     * If a different user was cached, that session is logged out before the new one is stored. For
     * example, cached "alice" and typed "bob" calls Logout; an empty cache or the same name skips
     * it.
     */
    private void LoginEventHandle(){

        if(mLoginParser != null) {

            if(!TextUtils.isEmpty(username_cache)) {
                if (!username_cache.equals(username)){
                    AttendanceApp.Logout();
                }
            }
            String companykey = mLoginParser.getUserData().getCompanyKey();
            String employeekey = mLoginParser.getUserData().getEmployeeKey();
            String pk = mLoginParser.getUserData().getPk();
            // A key counts as missing when it is empty or is the literal text "null". In that case
            // only the RFID binding screen opens with the user's pk, and no session data is
            // stored.
            if(TextUtils.isEmpty(companykey) || companykey.equals("null") || TextUtils.isEmpty(employeekey) || employeekey.equals("null")){
                RfidRegister(pk);
            }else {

                // Saves the token, sets the current user and clears the logout flag. Only then
                // does it sync the push client id and jump to the main screen.
                UserKeeper.keepToken(getApplicationContext(), mLoginParser.getUserData());
                AttendanceApp.setUser(mLoginParser.getUserData());
                Variable.getInstance().setLogout(false);

                PushModel.getInstance().sysPushClientId(null);
                JumpUtils.jumpMain(this, true);
            }
        }

    }

    /**
     * Started with startActivity rather than for a result, so its return does not go through
     * onActivityResult; it passes register type 0 and the pk.
     */
    private void RfidRegister(String pk){
        Intent i = new Intent(this, SubActivity.class);
        i.putExtra("key_fragment_type", RfidFragment.class.getName());
        i.putExtra("key_register_type", 0);
        i.putExtra("key_pk", pk);
        startActivity(i);
    }

    /**
     * Also not started for a result; the forgot-password screen opens with register type 0.
     */
    private void ForgetPsw(){
        Intent i = new Intent(this, SubTitleActivity.class);
        i.putExtra("key_fragment_type", ForgetPswFragment.class.getName());
        i.putExtra("key_register_type", 0);
        i.putExtra("key_title", "忘记密码");
        startActivity(i);
    }



    /**
     * Chooses handling by the parser's code; any code other than 2 or 5 only shows the server
     * message.
     */
    private void LoginErrorEventHandle(final LoginParser parser){

        int code = parser.getCode();
        String msg = parser.getMsg();
        switch(code){

            // Inflates a password field into a dialog titled with the server message; confirming
            // passes the typed text to AdminLogin, and cancelling does nothing.
            case 2:

                LayoutInflater factory = LayoutInflater.from(this);
                final View textEntryView = factory.inflate(
                        R.layout.sysuser_edit_layout, null);

                final EditText et_psw = (EditText)textEntryView.findViewById(R.id.ev_admin_psw);

                new AlertDialog.Builder(
                        this)
                        .setTitle("登录提示")
                        .setView(textEntryView)
                        .setMessage(msg)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int id) {

                                String psw = et_psw.getText().toString();

                                AdminLogin(psw);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create()
                        .show();
                break;

            case 5:

                if(parser.getList() == null || parser.getList().size() < 0){
                    AppUtils.showErrorMsg(this, msg);
                    return;
                }
                // one choice per company, plus a last one for RFID binding
                final int listsize = parser.getList().size()+1;
                final String pk = parser.getUserData().getPk();
                // The chooser appears only when the company list is non-empty; the error message
                // below is shown either way.
                if(parser.getList() != null && parser.getList().size() > 0){
                    String[] choices = new String[listsize];
                    for(int i=0; i<listsize; i++){
                        if(i == parser.getList().size()){
                            choices[i] = "RFID绑定";
                        }else {
                            choices[i] = parser.getList().get(i).getCompanyName();
                        }
                    }
                    // the dialog opens on the first row, which a confirm without a tap takes
                    selectedIndex = 0;
                    new AlertDialog.Builder(this)
                    .setTitle(msg)
                    .setSingleChoiceItems(
                            choices, 0,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    selectedIndex = which;

                                }
                            })
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // The last row always means RFID binding for the user's pk;
                                    // any other row binds to that company's company and employee
                                    // keys.
                                    if(selectedIndex == listsize-1){
                                        RfidRegister(pk);
                                    }else {
                                        CompanyItem item = parser.getList()
                                                .get(selectedIndex);
                                        UserBind(parser.getUserData().getPk(),item.getCompanyKey(),item.getEmployeeKey());
                                    }
                                }
                            })
                    .setNegativeButton("取消",null)
                    .create()
                    .show();
                }
                AppUtils.showErrorMsg(this, msg);
                break;

            default:
                AppUtils.showErrorMsg(this, msg);
                break;
        }

    }


    /**
     * The latest admin login request; one that has not yet delivered a response is cancelled
     * before a new one is sent.
     */
    private Request<BaseParser> request;
    /**
     * An empty admin password gives a toast and no request. Otherwise a LoginParser is built from
     * the stored username and pwd so that the response flows through onProtocolTaskListener like a
     * normal login; if RequestUrl returns null, nothing is queued.
     */
    private void AdminLogin(String admin_psw){


        if(TextUtils.isEmpty(admin_psw)){
            Toast.makeText(getApplicationContext(), "请输入管理员密码", Toast.LENGTH_SHORT).show();
            return;
        }

        if (request != null
                && !request.hasHadResponseDelivered()) {
            request.cancel();
        }

        LoginParser loginParser = new LoginParser(username, pwd);
        request = RequestUrl
                .AdminUserLogin(admin_psw, username, Variable
                                .getInstance().getToken(), loginParser,
                        onProtocolTaskListener);

        if (request != null)
            HttpUtil.addRequest(request);
    }

    /**
     * Returns without feedback if any key is empty. The request is kept only in a local variable,
     * so nothing in this class cancels it, and its result reaches the shared listener like a login
     * result.
     */
    private void UserBind(String userKey, String companyKey, String employeeKey){

        if(TextUtils.isEmpty(userKey) || TextUtils.isEmpty(companyKey) || TextUtils.isEmpty(employeeKey)){
            return;
        }

        LoginParser loginParser = new LoginParser(username, pwd);
        Request<BaseParser> request = RequestUrl
                .UserCompanyBind(userKey, companyKey, employeeKey,
                        loginParser, onProtocolTaskListener);
        if (request != null)
            HttpUtil.addRequest(request);

    }
}
