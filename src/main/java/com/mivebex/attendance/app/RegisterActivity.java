/*
 * Shows a sub-screen whose header text comes from the launching intent. onCreate inflates the
 * subtitle layout and finds its title view, and onPostCreate, which runs after it, reads the
 * "key_title" extra and passes it to setTitleText.
 */
package com.mivebex.attendance.app;

import android.os.Bundle;
import android.widget.TextView;

import com.mivebex.attendance.R;

public class RegisterActivity extends SubActivity {
	public final static int SMS_REGISTER = 0;
	public final static int EMAIL_REGISTER = 1;

	public final static int RFID_REGISTER = 2;
	private int type;

	private TextView mTitleView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subtitle_layout);

		mTitleView = (TextView) findViewById(R.id.tv_title);

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		String title = getIntent().getExtras().getString("key_title");
		setTitleText(title);
	}

	public void setTitleText(CharSequence text) {
		// The null check keeps a layout without tv_title from throwing, and the title is then
		// simply not shown.
		if (mTitleView != null) {
			mTitleView.setText(text);
		}
	}

}
