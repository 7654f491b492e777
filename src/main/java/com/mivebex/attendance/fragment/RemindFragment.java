/*
 * Lets the user pick sign-in and sign-out reminder lead times and two on/off switches, keeping
 * them in shared preferences. onCreate reads the saved choice indexes, onCreateView shows them and
 * the saved switch states, and only onActivityCreated attaches the listeners, so restoring the
 * toggles fires no callback. Tapping a time row opens a single-choice dialog whose confirm button
 * goes through setRemindTime, which updates the index field, the preference and the label
 * together. The push toggle sends its new state to the server through PushModel, and the reply
 * listener reverts the toggle when the request fails.
 */
package com.mivebex.attendance.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.mivebex.attendance.R;
import com.mivebex.attendance.db.SharedPreferenceData;
import com.mivebex.attendance.inter.OnProtocolTaskListener;
import com.mivebex.attendance.model.PushModel;
import com.mivebex.attendance.parser.BaseParser;
import com.mivebex.attendance.parser.PushParser;

/**
 * @des 提醒设置
 */
public class RemindFragment extends Fragment {
    /**
     * Saved choice indexes, normally 0 to 2, for the sign-in and sign-out reminder; they preselect
     * the dialog row and are kept in step with preferences by setRemindTime.
     */
    protected int signin_index;
    protected int signout_index;
    /**
     * Row chosen in the open dialog, set before it shows and on each tap, and read only when the
     * confirm button is pressed.
     */
    private int index;
    private ToggleButton btn_time_remind, btn_push_remind;
    private TextView tv_signin_remind, tv_signout_remind;
    private View mViews;
    private RelativeLayout layout_signin_time, layout_signout_time;

    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.btn_time_remind:
                    // The time switch is stored locally at once, with no server call.
                    SharedPreferenceData.writeBooleanSp(getActivity(), R.string.key_time_remind_status, isChecked);
                    break;
                case R.id.btn_push_remind:
                    // The push switch goes to the server; the reply arrives in
                    // onProtocolTaskListener, which either records the server's state or undoes
                    // the toggle.
                    PushModel.getInstance().sysPushSwitch(isChecked, onProtocolTaskListener);
                    break;
            }
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_signin_time:
                    // Type 0 means sign-in and 1 sign-out; the current index becomes the
                    // preselected row.
                    selectRemindTime(0, signin_index);
                    break;
                case R.id.layout_signout_time:
                    selectRemindTime(1, signout_index);
                    break;
                default:
                    break;
            }
        }
    };

    private OnProtocolTaskListener onProtocolTaskListener = new OnProtocolTaskListener() {

        @Override
        public void onProgressUpdate(BaseParser parser) {
            if (parser.getCode() == BaseParser.SUCCESS) {
                // On success the state the server reports is kept in PushModel.
                int type = ((PushParser) parser).getPushstate();
                PushModel.getInstance().setPushType(type);
            } else {
                // Flipping back is no new choice, so it must not send the switch again.
                btn_push_remind.setOnCheckedChangeListener(null);
                // The user's tap already flipped the button, so inverting it restores the state
                // from before the tap.
                btn_push_remind.setChecked(!btn_push_remind.isChecked());
                btn_push_remind.setOnCheckedChangeListener(mOnCheckedChangeListener);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With nothing saved, index 1 selects the middle of the three choices.
        signin_index = SharedPreferenceData.getIntSp(getActivity(), R.string.key_remind_signin_time, 1);
        signout_index = SharedPreferenceData.getIntSp(getActivity(), R.string.key_remind_signout_time, 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViews = inflater.inflate(R.layout.fragment_remind, container, false);
        btn_time_remind = (ToggleButton) mViews.findViewById(R.id.btn_time_remind);
        btn_push_remind = (ToggleButton) mViews.findViewById(R.id.btn_push_remind);
        tv_signin_remind = (TextView) mViews.findViewById(R.id.tv_signin_remind);
        tv_signout_remind = (TextView) mViews.findViewById(R.id.tv_signout_remind);
        layout_signin_time = (RelativeLayout) mViews.findViewById(R.id.layout_signin_time);
        layout_signout_time = (RelativeLayout) mViews.findViewById(R.id.layout_signout_time);
        // This also writes the loaded index back to preferences, rewriting the same value.
        setRemindTime(0, signin_index);
        setRemindTime(1, signout_index);
        // Both toggles default to on when nothing is saved.
        btn_time_remind.setChecked(SharedPreferenceData.getBooleanSp(getActivity(),
                R.string.key_time_remind_status, true));
        btn_push_remind.setChecked(SharedPreferenceData.getBooleanSp(getActivity(),
                R.string.key_push_remind_status, true));
        return mViews;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Attached only after the toggles were restored in onCreateView, so that restore sends no
        // preference write or push request.
        btn_time_remind.setOnCheckedChangeListener(mOnCheckedChangeListener);
        btn_push_remind.setOnCheckedChangeListener(mOnCheckedChangeListener);
        layout_signin_time.setOnClickListener(onClickListener);
        layout_signout_time.setOnClickListener(onClickListener);
    }

    private void selectRemindTime(final int type, int select) {
        final String[] arrayTime = {"5分钟", "10分钟", "15分钟"};
        // start from the preselected item so confirming without a new choice keeps it
        index = select;
        new AlertDialog.Builder(getActivity()).setTitle("提醒时间")
                .setSingleChoiceItems(arrayTime, select, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only remembers the tap; nothing is saved or shown until confirm, and
                        // cancel discards it.
                        index = which;
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // type was captured when the dialog opened, so the confirmed row goes to
                        // the setting that opened it.
                        setRemindTime(type, index);
                    }
                }).setNegativeButton("取消", null).create().show();
    }

    private void setRemindTime(int type, int select) {
        String time;
        // Index 0, 1 and 2 give the three dialog labels; any other value shows the middle label,
        // e.g. a stored 5 shows the ten-minute text while 5 itself is still written below.
        switch (select) {
            case 0:
                time = "5分钟";
                break;
            case 1:
                time = "10分钟";
                break;
            case 2:
                time = "15分钟";
                break;
            default:
                time = "10分钟";
                break;
        }
        // A type other than 0 or 1 changes nothing.
        if (type == 0) {
            signin_index = select;
            SharedPreferenceData.writeIntSp(getActivity(), R.string.key_remind_signin_time, select);
            tv_signin_remind.setText(getResources().getText(R.string.signin_time) + time);
        } else if (type == 1) {
            signout_index = select;
            SharedPreferenceData.writeIntSp(getActivity(), R.string.key_remind_signout_time, select);
            tv_signout_remind.setText(getResources().getText(R.string.signout_time) + time);
        }
    }
}
