/*
 * Wraps a PopupWindow with two selectable rows, built once in the constructor and shown just below
 * a given anchor view. Callers set the two row labels with setSelectData, attach one click
 * listener for both rows with setOnSelected, then call popupWindwShowing. The listener must tell
 * the rows apart by view id and call dismiss itself if the popup should close.
 */
package com.mivebex.attendance.widget;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivebex.attendance.R;

public class GroupPopWindowDialog {
    private PopupWindow selectPopupWindow=null;
    private View showView=null;
    private LinearLayout lay_create,lay_attend;
    private TextView tv_create,tv_attend;
    private View.OnClickListener onClickListener=null;
    public GroupPopWindowDialog(View showlocationView) {
        this.showView=showlocationView;
        initPopuWindow();
    }
    public void setSelectData(String[] select){
        // Needs at least two labels. A null or shorter array leaves the layout's text unchanged,
        // and items past index 1 are ignored.
        if(select!=null && select.length>=2){
            tv_create.setText(select[0]);
            tv_attend.setText(select[1]);
        }
    }
    private void initPopuWindow() {
        View popupView = LayoutInflater.from(showView.getContext()).inflate(R.layout.dialog_group_layout, null);
        lay_create=(LinearLayout)popupView.findViewById(R.id.lay_create);
        lay_attend=(LinearLayout)popupView.findViewById(R.id.lay_attend);
        tv_create=(TextView) popupView.findViewById(R.id.tv_create);
        tv_attend=(TextView) popupView.findViewById(R.id.tv_attend);
        // Focusable popup sized to its content, so it takes focus while shown.
        selectPopupWindow = new PopupWindow(popupView,WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        selectPopupWindow.setOutsideTouchable(true);
        // Together with setOutsideTouchable, a background drawable lets a touch outside the popup
        // dismiss it.
        selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
    }
    public void popupWindwShowing() {
        int[] location = new int[2];
        // Screen position of the anchor's top-left corner. The popup goes at the anchor's left
        // edge, one anchor height lower: an anchor at (100, 300) that is 48 px tall gives (100,
        // 348).
        showView.getLocationOnScreen(location);
        selectPopupWindow.showAtLocation(showView, Gravity.NO_GRAVITY, location[0],
                location[1] + showView.getHeight());
    }
    public void dismiss(){
        selectPopupWindow.dismiss();
    }
    public void setOnSelected(View.OnClickListener listenter){
        this.onClickListener=listenter;
        lay_create.setOnClickListener(onClickListener);
        lay_attend.setOnClickListener(onClickListener);
    }
}
