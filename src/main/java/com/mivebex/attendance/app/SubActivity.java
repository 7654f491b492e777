package com.mivebex.attendance.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.mivebex.attendance.R;
import com.mivebex.attendance.inter.OnFinishListener;
import com.mivebex.attendance.utils.Constant;

/**
 * Host of every sub screen. The fragment named by the extra "key_fragment_type" is shown in
 * R.id.content_frame, with all intent extras as its arguments. Subclasses call super.onCreate()
 * first and then set their own layout, which must contain content_frame too.
 */
public class SubActivity extends FragmentActivity {

	private OnFinishListener mOnFinishListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_layout);
		String type = getIntent().getStringExtra(Constant.EXTRA_FRAGMENT_TYPE);
		if (TextUtils.isEmpty(type)) {
			finish();
			return;
		}
		// A restored activity gets its fragment back from the fragment manager. The plain commit
		// runs in onStart, after the subclass has set its layout.
		if (savedInstanceState == null) {
			Fragment fragment = Fragment.instantiate(this, type, getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();
		}
	}

	/**
	 * Each layout set here gets its back arrow (iv_title_left) wired, before any fragment view
	 * exists, so a fragment's own iv_title_left keeps its listener.
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		View back = findViewById(R.id.iv_title_left);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
	}

	/**
	 * The listener is asked on the back key; finish() itself always closes the screen.
	 */
	public void setOnFinishListener(OnFinishListener listener) {
		mOnFinishListener = listener;
	}

	@Override
	public void onBackPressed() {
		if (mOnFinishListener != null && !mOnFinishListener.canFinish()) {
			return;
		}
		super.onBackPressed();
	}

	/**
	 * Results of activities the hosted fragment started through getActivity() (request codes
	 * without the fragment index) are handed to that fragment.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode >> 16) == 0) {
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
			if (fragment != null) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
}
