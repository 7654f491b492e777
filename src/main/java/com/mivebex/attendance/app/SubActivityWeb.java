/*
 * Web page host that, after SubActivity has queued the fragment, sets a layout with a title bar.
 * SubActivity wires its back arrow, and the title is filled from the intent once creation is done.
 */
package com.mivebex.attendance.app;

import android.os.Bundle;
import android.widget.TextView;

import com.mivebex.attendance.R;
import com.mivebex.attendance.utils.Constant;

/**
 * Host of BaseWebFragment, with a title bar showing "key_title".
 */
public class SubActivityWeb extends SubActivity {

	private TextView mTitleView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_layout_title);
		mTitleView = (TextView) findViewById(R.id.tv_title);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		setTitleText(getIntent().getStringExtra(Constant.EXTRA_TITLE));
	}

	/**
	 * A call made before onCreate has found the title view does nothing.
	 */
	public void setTitleText(CharSequence text) {
		if (mTitleView != null) {
			mTitleView.setText(text);
		}
	}
}
