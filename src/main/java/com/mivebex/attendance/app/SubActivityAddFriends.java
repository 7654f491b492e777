/*
 * Hosts a screen with a title bar whose text comes from the launching intent and whose left icon
 * closes the screen. onCreate inflates the layout and looks up the title and left views.
 * onPostCreate, which always runs after onCreate, attaches the close handler to the left view and
 * shows the "key_title" extra as the title.
 */
package com.mivebex.attendance.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivebex.attendance.R;

public class SubActivityAddFriends extends SubActivity {
	public static final int STYLE_RED = 0;
	public static final int STYLE_WHITE = 1;
	protected int iStyle = STYLE_RED;
	private TextView mFriendsTitleView;
	protected ImageView mFriendsLeftView;
	protected ImageView mFriendsRightView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends_layout_title);
		mFriendsTitleView = (TextView) findViewById(R.id.tv_friends_title);
		mFriendsLeftView = (ImageView) findViewById(R.id.iv_friends_title_left);

	}

	protected void setControlStyle() {

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mFriendsLeftView.setOnClickListener(mOnClickListener);
		String title = getIntent().getExtras().getString("key_title");
		setTitleText(title);
	}

	/**
	 * This is a shared click handler, and any view it is attached to closes this activity.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	public void setTitleText(CharSequence text) {
		if (mFriendsTitleView != null) {
			mFriendsTitleView.setText(text);
		}
	}

	public ImageView getLeftView() {
		return mFriendsLeftView;
	}
}
