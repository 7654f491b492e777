/*
 * Screen that takes a scanned code and either binds it to an existing user or starts RFID
 * registration. onCreate reads the mode and credentials from the arguments, keeping mode 2
 * (registration) when there are none. Tapping the scan text opens a capture screen in SubActivity
 * from the host activity, and onActivityResult handles a returned intent, accepting only text that
 * splits on hyphens into exactly two parts. RfidRegisterEvent then branches on the mode: modes 0
 * and 1 send a bind request whose successful reply is stored as the current user before jumping to
 * the main screen, and mode 2 opens RegisterActivity with RfidRegFragment.
 */
package com.mivebex.attendance.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mivebex.attendance.R;
import com.mivebex.attendance.app.AttendanceApp;
import com.mivebex.attendance.app.RegisterActivity;
import com.mivebex.attendance.app.SubActivity;
import com.mivebex.attendance.inter.OnProtocolTaskListener;
import com.mivebex.attendance.parser.BaseParser;
import com.mivebex.attendance.parser.LoginParser;
import com.mivebex.attendance.request.RequestUrl;
import com.mivebex.attendance.task.ProtocolTask;
import com.mivebex.attendance.utils.JumpUtils;
import com.mivebex.attendance.utils.UserKeeper;
import com.mivebex.attendance.utils.Variable;

import custom.android.util.Config;

/**
 * RFID绑定界面
 */
public class RfidFragment extends Fragment {
    private Activity activity;
    private View mViews;
    private TextView tv_scan;
    /**
     * Mode chosen by the arguments; 2 (RFID registration) stays when the fragment has no
     * arguments.
     */
    private int type = 2;
    /**
     * RFID and CompanyCode come from a scan, while mPk, mAccount and mPsw come from the arguments
     * and feed the bind request.
     */
    private String RFID, CompanyCode, mPk, mAccount, mPsw;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        mViews = inflater.inflate(R.layout.fragment_rfid, container, false);
        tv_scan = (TextView) mViews.findViewById(R.id.tv_scan);
        return mViews;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tv_scan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_scan:
                        ToAimQRCode();
                        break;

                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // If arguments exist but lack this key, getInt yields 0, which selects binding instead
            // of the default 2.
            type = args.getInt("key_register_type");
            mPk = args.getString("key_pk");
            mAccount = args.getString("key_account");
            mPsw = args.getString("key_psw");
        }
        activity = getActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            // Any returned intent carrying this extra is processed, whatever the request and
            // result codes.
            String result = data.getStringExtra("scanResult");
            Config.e(result);
            if (result != null) {
                if (result != "") {
                    if (result.indexOf("-") > -1) {
                        // Example: "A1-B2" gives CompanyCode A1 and RFID B2, while "A1-B2-C3"
                        // splits into three parts and is ignored.
                        if (result.split("-").length == 2) {
                            CompanyCode = result.split("-")[0];
                            RFID = result.split("-")[1];
                            RfidRegisterEvent(result, RFID);
                        }
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void ToAimQRCode() {
        Intent intent = new Intent(getActivity(), SubActivity.class);
        intent.putExtra("key_fragment_type",
                CaptureFragment.class.getName());
        // Started from the host activity with request code 1.
        getActivity().startActivityForResult(intent, 1);
    }

    /**
     * 结果事件处理
     *
     * @param companycode
     * @param rfid
     */
    private void RfidRegisterEvent(String companycode, String rfid) {
        switch (type) {
            case 0://添加绑定
            case 1:
                // Binding needs the user key from the arguments; without one the scan is dropped
                // with no message.
                if (!TextUtils.isEmpty(mPk))
                    Bind(mPk, companycode);
                break;
            case 2://rfid验证注册
                RfidRegister(companycode, rfid);
                break;
        }
    }

    /**
     * @param companycode
     * @param Rfid
     * @method 调用注册
     */
    private void RfidRegister(String companycode, String Rfid) {
        // Mode 2 leaves this screen open and hands the code pair to RegisterActivity, naming
        // RfidRegFragment as the fragment it shows.
        Intent intent = new Intent(activity, RegisterActivity.class);
        intent.putExtra("key_fragment_type",
                RfidRegFragment.class.getName());
        intent.putExtra("key_register_type", RegisterActivity.RFID_REGISTER);
        intent.putExtra("key_title", "RFID注册");
        intent.putExtra("key_companycode", companycode);
        intent.putExtra("key_rfid", Rfid);
        startActivity(intent);
    }

    /**
     * @param pk
     * @param rfid
     * @method 绑定
     */
    private void Bind(String pk, String rfid) {
        if (!TextUtils.isEmpty(pk)) {
            // Seeded with the saved account and password; the same parser reads the bind reply as
            // a login result.
            LoginParser baseParser = new LoginParser(mAccount, mPsw);
            // The request carries the session token held in Variable.
            baseParser.setHttpUriRequest(RequestUrl.UserBind(pk, rfid,
                    Variable.getInstance().getToken()));
            ProtocolTask mProtocolTask = new ProtocolTask();
            mProtocolTask.setOnProtocolTaskListener(new OnProtocolTaskListener() {

                @Override
                public void onProgressUpdate(BaseParser parser) {
                    if (parser.getCode() == BaseParser.SUCCESS) {
                        Toast.makeText(getActivity(), R.string.bind_sucess,
                                Toast.LENGTH_LONG).show();
                        // The success toast shows before the reply's keys are checked, so the
                        // login step may still do nothing.
                        LoginEventHandle((LoginParser) parser);
                    } else
                        Toast.makeText(getActivity(), parser.getMsg(),
                                Toast.LENGTH_SHORT).show();
                }
            });
            mProtocolTask.execute(baseParser);
        }
    }

    /**
     * @method 绑定返回数据处理
     */
    private void LoginEventHandle(LoginParser parser) {
        if (parser.getUserData() != null) {
            String companykey = parser.getUserData().getCompanyKey();
            String employeekey = parser.getUserData().getEmployeeKey();
            // Both keys must be non-empty and not the literal text null; otherwise nothing is
            // saved and the screen stays.
            if (!TextUtils.isEmpty(companykey)
                    && !companykey.equals("null")) {
                if (!TextUtils.isEmpty(employeekey)
                        && !employeekey.equals("null")) {
                    // Order: persist the user, make it the app-wide user, then jump to the main
                    // screen.
                    UserKeeper.keepToken(getActivity(), parser.getUserData());
                    AttendanceApp.setUser(parser.getUserData());
                    JumpUtils.jumpMain(getActivity(), true);
                }
            }
        }
    }
}
