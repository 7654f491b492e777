/*
 * Follows the same title pattern as the other sub-activities. onCreate finds the title and the
 * right-hand image in the subtitle layout, and onPostCreate then shows the intent's "key_title"
 * extra as the title.
 */
package com.mivebex.attendance.app;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivebex.attendance.R;

public class SubTitleActivity extends SubActivity {
	private TextView mTitleView;
	private ImageView mRightView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subtitle_layout);
		mTitleView = (TextView) findViewById(R.id.tv_title);
		mRightView = (ImageView) findViewById(R.id.iv_title_right);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		String title = getIntent().getExtras().getString("key_title");
		setTitleText(title);
	}

	public void setTitleText(CharSequence text) {
		if (mTitleView != null) {
			mTitleView.setText(text);
		}
	}
	
	/**
	 * Returns the right-hand image, which this class never configures itself, so callers can set
	 * it up.
	 */
	public ImageView getRightView() {
		return mRightView;
	}
}
