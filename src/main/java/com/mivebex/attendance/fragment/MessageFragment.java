/*
 * Sends an SMS to the mobile number read from the host activity's intent extra "employeeMobile":
 * onCreate reads the number, onCreateView inflates the form, shows the number and attaches
 * Listener to the send button, and Listener splits the typed text and sends each part.
 */
package com.mivebex.attendance.fragment;

import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mivebex.attendance.R;

import java.util.ArrayList;

public class MessageFragment extends BaseFragmentHasFooter {

    private View mViews;

    TextView number = null;
    private String employeeMobile;

    EditText message = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the activity's intent, not from fragment arguments, so every instance in that
        // activity targets the same number; the value is null when the extra is absent.
        employeeMobile = getActivity().getIntent().getStringExtra("employeeMobile");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViews =   inflater.inflate(R.layout.activity_message, container, false);
        Button send = (Button)mViews.findViewById(R.id.Button);
        number = (TextView)mViews.findViewById(R.id.tv_number);
        number.setText("要拨打的电话号码："+ employeeMobile) ;

        message = (EditText)mViews.findViewById(R.id.edit2);
        // 定义按钮监听
        send.setOnClickListener(new MessageFragment.Listener());
        return mViews;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }



    private final class Listener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // The text is read at click time, so whatever the field holds when the button is
            // pressed is sent.
            String msg = message.getText().toString();
            SmsManager sManager = SmsManager.getDefault();
            // 按短信长度拆分后逐条发送
            ArrayList<String> contents = sManager.divideMessage(msg);
            for (String sms : contents) {
                sManager.sendTextMessage(employeeMobile, null, sms, null, null);
            }
            //toast提示
            Toast.makeText(MessageFragment.this.getActivity(), "send success", Toast.LENGTH_LONG).show();


        }

    };
}
