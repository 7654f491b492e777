/*
 * Bottom-anchored dialog that offers camera, file or cancel when choosing a picture. Camera and
 * file clicks call back into the owning UserMsgFragment, and every click then closes the dialog.
 */
package com.mivebex.attendance.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.mivebex.attendance.R;
import com.mivebex.attendance.fragment.UserMsgFragment;

/**
 * 选择图片的dialog
 */

public class SelectImgDialog extends Dialog {
    private UserMsgFragment mFragment;

    //定义OnClickListener点击事件监听器
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_camera:
                    mFragment.selectPicFromCamera();
                    break;
                case R.id.tv_file:
                    mFragment.selectPicFromFile();
                    break;
                case R.id.tv_cancel:
                    SelectImgDialog.this.dismiss();
                    break;

            }
            // Runs after any click, so the dialog closes right after handing off to the fragment.
            SelectImgDialog.this.dismiss();
        }
    };

    /**
     * Dialog构造器
     */
    public SelectImgDialog(UserMsgFragment fragment) {
        // Uses the PicSelectDialog style by default.
        this(fragment, R.style.PicSelectDialog);
    }

    public SelectImgDialog(UserMsgFragment fragment, int theme) {
        // Uses the fragment's activity as context, so the fragment must be attached when the
        // dialog is built.
        super(fragment.getActivity(), theme);
        this.mFragment = fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must contain tv_file, tv_camera and tv_cancel, or findViewById returns null
        // and the next lines throw.
        setContentView(R.layout.fragment_pic);//添加布局文件
        //设定窗口的内容
        findViewById(R.id.tv_file).setOnClickListener(mOnClickListener);
        findViewById(R.id.tv_camera).setOnClickListener(mOnClickListener);
        findViewById(R.id.tv_cancel).setOnClickListener(mOnClickListener);
        //设定Dialog在底部显示
        Window dialogWindow = getWindow();
        // Keeps the window at the bottom and stretches it across the screen width.
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);

    }


}
