/*
 * Shows one colleague's card (name, mobile number and mail) and offers chat, phone call and SMS.
 * onCreate parses cached employee data to get the company key and takes the colleague's key from
 * the host activity's intent. onActivityCreated sends the request, and the reply fills the fields
 * that the click handlers read. Until that reply arrives those fields are null, so the chat and
 * phone checks treat the colleague as having no account or number. Every action first needs a live
 * network connection.
 */
package com.mivebex.attendance.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.sydedex.fragment.WorkGroupChatFragment;
import com.mivebex.attendance.R;
import com.mivebex.attendance.app.AttendanceApp;
import com.mivebex.attendance.app.SubTitleActivity;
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
 * 同事信息页面
 */
public class ColleagueFragment extends BaseFragmentHasFooter implements View.OnClickListener {
    private View mViews;
    private TextView tv_employeeName;
    private TextView tv_employeeMobile;
    private TextView tv_employeeMail;
    private ImageView iv_telephone, iv_message, iv_chat,iv_colleague;
    private Request<BaseParser> request;

    private String companyKey;
    private String userName;//选中的人的名称
    private String mUserName;//当前登陆的账号
    private String employeeKey;
    private String employeeName;
    private String employeeMobile;
    private String chatUserName;
    private String systemUserName;
    /**
     * Parsed from the cache in onCreate; requestData reads the company key from it.
     */
    private EmployeeParser emparser;
    OnProtocolTaskListener onProtocolTaskListener = new OnProtocolTaskListener() {
        public void onProgressUpdate(BaseParser parser) {
            AppUtils.dismiss();
            // Only AbEmployeeParser is requested with this listener, so a success reply is cast to
            // it.
            if (parser.getCode() != BaseParser.SUCCESS) {
                AppUtils.showErrorMsg(ColleagueFragment.this.getActivity(), parser.getMsg());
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
        // The cache is parsed at once, before any request, so companyKey is available when
        // requestData runs.
        emparser.parse(emparser.readCache());

        // Read from the host activity's intent, not from the fragment arguments.
        employeeKey = getActivity().getIntent().getStringExtra("EmployeeKey");
        // mUserName stays null when the session check fails, and the self-chat check in onClick is
        // then skipped.
        if (AttendanceApp.isSessionValid(getActivity(), true)) {
            mUserName = AttendanceApp.getCurrentUser().getName();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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


    private void requestData() {
        if (request != null && !request.hasHadResponseDelivered()) {
            request.cancel();
        }
        // The company key is taken again from the cached data on every request.
        companyKey = emparser.getEmployeeData().getCompanyKey();
        AbEmployeeParser parser = new AbEmployeeParser();
        request = RequestUrl.getColleague(companyKey, employeeKey, parser, onProtocolTaskListener);
        if (request != null) {
            HttpUtil.addRequest(request);
        }
    }

    private void refreshData(AbEmployeeParser parser) {
        if (parser != null) {
            // These values are kept in fields because onClick reads them later for chat, call and
            // SMS.
            employeeName = parser.getmData().getEmployeeName();
            userName = parser.getmData().getUserName();
            Config.e("aaaaaaaaa==="+userName);
            employeeMobile = parser.getmData().getEmployeeMobile();
            chatUserName = parser.getmData().getChatUserName();
            String employeeMail = parser.getmData().getEmployeeMail();
            tv_employeeName.setText(employeeName);
            tv_employeeMobile.setText(employeeMobile);
            tv_employeeMail.setText(employeeMail);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_chat:
                // getActivity is checked first so the network check never receives a null context.
                if (getActivity() != null && NetworkUtil.isNetWorkAvailable(getActivity())) {
                    Config.e("得到的登录名称为"+"=="+userName);
                    // Comparing the logged-in account, when known, with the selected colleague's
                    // user name blocks chatting with oneself.
                    if (mUserName != null && mUserName.equals(userName)) {
                        Toast.makeText(getActivity(), "不能和自己聊天。。", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Both the literal string "null" and an empty string mean the colleague has no
                    // chat account, as does a card whose data hasn't arrived.
                    if (!TextUtils.isEmpty(userName) && !userName.equals("null")) {
                        Config.e("4--聊天的对象为："+employeeName);
                        // Passes the display name, the own account, the colleague's user name and
                        // chat user name, and the conversation type "users".
                        JumpUtils.jumpChatShowTrueName(getActivity(), employeeName, mUserName, userName,chatUserName,"users");
                    } else {
                        Toast.makeText(getActivity(), "聊天对象没有注册聊天账户，不能聊天。", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "网络连接已断开，您不能聊天。", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_telephone:
                if (getActivity() != null && NetworkUtil.isNetWorkAvailable(getActivity())) {
                    // An empty mobile number, or none before the card's data arrives, blocks the
                    // call. The SMS branch below applies the same rule.
                    if (TextUtils.isEmpty(employeeMobile)) {
                        Toast.makeText(getActivity(), "电话号码为空，您不能打电话。", Toast.LENGTH_SHORT).show();
                    } else {
                        // The SIM state is checked inside showTelephone, after the network and
                        // number checks here.
                        showTelephone();
                    }
                } else {
                    Toast.makeText(getActivity(), "网络连接已断开，您不能打电话。", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_message:
                if (getActivity() != null && NetworkUtil.isNetWorkAvailable(getActivity())) {
                    if (TextUtils.isEmpty(employeeMobile)) {
                        Toast.makeText(getActivity(), "电话号码为空，您不能发短信。", Toast.LENGTH_SHORT).show();
                    } else {
                        showMessage();
                    }
                } else {
                    Toast.makeText(getActivity(), "网络连接已断开，您不能发短信。", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    private void showTelephone() {
        TelephonyManager mTelephonyManager = (TelephonyManager) getActivity()
                .getSystemService(Context.TELEPHONY_SERVICE);
        int simState = mTelephonyManager.getSimState();

        // Only SIM_STATE_READY lets the call go ahead; any other state, such as an absent card,
        // shows a toast.
        if (simState != TelephonyManager.SIM_STATE_READY) {
            Toast.makeText(getActivity(), "手机SIM卡没有就绪,请安装SIM卡", Toast.LENGTH_SHORT)
                    .show();
        } else {
            Intent intent = new Intent();
            // ACTION_CALL dials at once rather than opening the dialer, which on Android needs the
            // CALL_PHONE permission.
            intent.setAction(Intent.ACTION_CALL);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The tel: URI is built from the number exactly as the server returned it.
            intent.setData(Uri.parse("tel:" + employeeMobile));
            startActivity(intent);
        }

    }

    private void showMessage() {
        TelephonyManager mTelephonyManager = (TelephonyManager) getActivity()
                .getSystemService(Context.TELEPHONY_SERVICE);
        int simState = mTelephonyManager.getSimState();

        if (simState != TelephonyManager.SIM_STATE_READY) {
            Toast.makeText(getActivity(), "手机SIM卡没有就绪,请安装SIM卡", Toast.LENGTH_SHORT)
                    .show();
        } else {
            // The SMS is written in the app's MessageFragment, hosted by SubTitleActivity. The
            // extras give that activity the fragment class, the title and the target number.
            Intent intent = new Intent(getActivity(), SubTitleActivity.class);
            intent.putExtra("key_fragment_type", MessageFragment.class.getName());
            intent.putExtra("key_title", "发送短信");
            intent.putExtra("employeeMobile", employeeMobile);
            startActivity(intent);
        }

    }

    /**
     * 进入与该同事的聊天
     */
    private void jumpChat() {
        // Opens WorkGroupChatFragment for a "users" conversation, passing employeeName as both the
        // title and the group id.
        Intent intent = new Intent(getActivity(), SubTitleActivity.class);
        intent.putExtra("key_fragment_type", WorkGroupChatFragment.class.getName());
        intent.putExtra("key_title", employeeName);
        intent.putExtra("key_account", mUserName);
        intent.putExtra("key_group_id", employeeName);
        intent.putExtra("key_type", "users");
        startActivity(intent);
    }
}
