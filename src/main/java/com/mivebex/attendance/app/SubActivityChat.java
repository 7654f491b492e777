/*
 * Chat host built on SubActivity. After the base class has queued the chat fragment, it sets a
 * layout with a title bar. In onPostCreate it fills the title from the intent and, only for group
 * chats, shows a right icon that opens the group settings with the current user's company key.
 */
package com.mivebex.attendance.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivebex.attendance.R;
import com.mivebex.attendance.client.UserData;
import com.mivebex.attendance.utils.Constant;
import com.mivebex.attendance.utils.JumpUtils;

/**
 * Host of the chat screen. The title shows "key_title"; in a group chat ("key_type" is
 * "chatgroups") the right title icon opens the group settings of "key_group_id".
 */
public class SubActivityChat extends SubActivity {

	private TextView mTitleView;
	private ImageView mRightView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Setting this layout makes SubActivity.onContentChanged wire this layout's back arrow,
		// and the fragment queued by super.onCreate is added to this layout's content_frame.
		setContentView(R.layout.activity_chat_layout_title);
		mTitleView = (TextView) findViewById(R.id.tv_title);
		mRightView = (ImageView) findViewById(R.id.iv_title_right);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		setTitleText(getIntent().getStringExtra(Constant.EXTRA_TITLE));
		if ("chatgroups".equals(getIntent().getStringExtra(Constant.EXTRA_TYPE))) {
			mRightView.setVisibility(View.VISIBLE);
			mRightView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UserData user = AttendanceApp.getCurrentUser();
					// With no stored user, jumpChatSet gets a null company key and the click does
					// not fail.
					String companyKey = user == null ? null : user.getCompanyKey();
					JumpUtils.jumpChatSet(SubActivityChat.this, companyKey,
							getIntent().getStringExtra(Constant.EXTRA_GROUP_ID));
				}
			});
		}
	}

	/**
	 * The null check turns a call made before onCreate has found the title view into a no-op.
	 */
	public void setTitleText(CharSequence text) {
		if (mTitleView != null) {
			mTitleView.setText(text);
		}
	}
}
