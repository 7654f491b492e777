/*
 * Builds a confirmation screen from the launching intent in onCreate and hands the user's answer
 * back to the caller as its activity result. The position extra is read once at creation and only
 * echoed back by ok, so the caller can tell which row or item the answer belongs to.
 */
package com.sydedex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivebex.attendance.R;

/**
 * 确认框：extras "title", "msg", "cancel" (true shows the cancel button) and "position". OK returns
 * RESULT_OK with "position"; cancel and back return RESULT_CANCELED.
 */
public class AlertDialog extends Activity {
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);
		TextView mTextView = (TextView) findViewById(R.id.title);
		TextView mMessageView = (TextView) findViewById(R.id.alert_message);
		Button mButton = (Button) findViewById(R.id.btn_cancel);

		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		String msg = intent.getStringExtra("msg");
		boolean showCancel = intent.getBooleanExtra("cancel", false);
		// A caller that gives no position gets -1 back from ok.
		position = intent.getIntExtra("position", -1);

		if (title != null) {
			mTextView.setText(title);
		} else {
			// Without a title the title view is hidden, not left blank.
			mTextView.setVisibility(View.GONE);
		}
		if (msg != null) {
			mMessageView.setText(msg);
		}
		// Only the cancel button is toggled.
		mButton.setVisibility(showCancel ? View.VISIBLE : View.GONE);
	}

	/** 确定 */
	public void ok(View view) {
		setResult(RESULT_OK, new Intent().putExtra("position", position));
		finish();
	}

	/** 取消 */
	public void cancel(View view) {
		setResult(RESULT_CANCELED);
		finish();
	}
}
