/*
 * Shows a full-screen, swipeable run of guide pictures with a row of position dots, then leaves
 * for the main or login screen. onCreate sets up the window and finds the pager and the dot row.
 * onPostCreate builds one page per drawable in mPicIds, installs the adapter and the page
 * listener, and creates the dots. The guide is left from the last page, either by tapping it or by
 * a leftward horizontal swipe seen in dispatchTouchEvent.
 */
package com.mivebex.attendance.app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivebex.attendance.R;
import com.mivebex.attendance.model.PushModel;
import com.mivebex.attendance.utils.JumpUtils;
import com.mivebex.attendance.utils.Variable;

import java.util.ArrayList;
import java.util.List;

public class UserGuideActivity extends Activity {
	private List<View> mViewList;

	private int[] mPicIds = { R.drawable.guide_1, R.drawable.guide_2,
			R.drawable.guide_3 };
	private ViewPager mViewPager;
	private LinearLayout mFocusIndexView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_user_guide);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mFocusIndexView = (LinearLayout) findViewById(R.id.points);
	}

	View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startMainActivity();
		}
	};

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// The list must exist before the adapter is set below, because getCount reads its size.
		mViewList = new ArrayList<View>();

		ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);

		int len = mPicIds.length;
		for (int i = 0; i < len; i++) {
			ImageView mView = new ImageView(this);
			View view = View.inflate(getApplication(), R.layout.item_guide, null);
			view.setBackgroundResource(mPicIds[i]);
			view.setLayoutParams(mParams);
			mViewList.add(view);
			if (i == len - 1) {
				view.setOnClickListener(mClickListener);
			}
		}

		ViewConfiguration mViewConfig = ViewConfiguration.get(this);
		// Touch slop in pixels for this display; onFinishEvent ignores horizontal movement shorter
		// than this.
		mTouchSlop = mViewConfig.getScaledTouchSlop();
		mViewPager.setOnPageChangeListener(mOnPageChangeListener);
		mViewPager.setAdapter(mAdapter);

		initFocusIndexView();
	}

	PagerAdapter mAdapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {

			return mViewList.size();

		}

		@Override
		public Object instantiateItem(View container, int position) {

			((ViewPager) container).addView(mViewList.get(position), 0);
			return mViewList.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mViewList.get(position));
		}
	};

	private float lastX;
	private float lastY;
	private int mTouchSlop;
	private boolean canFinish;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Runs before super so that the gesture is seen even when the pager consumes the events.
		onFinishEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	private void onFinishEvent(MotionEvent event) {
		// Tracking happens only on the last page, and on earlier pages events just pass through.
		if (mViewPager.getCurrentItem() == (mAdapter.getCount() - 1)) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				canFinish = true;
				break;
			case MotionEvent.ACTION_MOVE:
				if (canFinish == false) {
					return;
				}

				// Example with slop 16: a press at (300,500) followed by a move to (280,505) gives
				// disX -20, disY 5 and ratio 4, so the guide is left. A move to (290,530) gives
				// ratio 0.33 and disarms. If disY is 0, the float ratio is infinite, so a flat
				// swipe still counts. 0/0 gives NaN, which fails every test and leaves the gesture
				// armed.
				float disX = event.getX() - lastX;
				float disY = event.getY() - lastY;

				if (disX > 0) {
					canFinish = false;
				}

				else if (Math.abs(disX / disY) < 1.0) {
					canFinish = false;
				}

				else if (Math.abs(disX) > mTouchSlop
						&& Math.abs(disX / disY) > 1) {
					// one gesture leaves the guide once, however far the finger goes on
					canFinish = false;
					startMainActivity();
				}

				break;

			}
		}

	}

	private void startMainActivity() {
		Variable.getInstance().setUserGuide();
		if (AttendanceApp
				.isSessionValid(getApplicationContext(), true)) {
			// Only with a valid session is the push client id synced and the main screen opened;
			// otherwise the login screen opens.
			PushModel.getInstance().sysPushClientId(null);
			JumpUtils.jumpMain(this, false);
		}else{
			JumpUtils.jumpLogin(this);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * 初始化显示圆点
	 */
	private void initFocusIndexView() {

		final int currentItem = 0;
		float density = getResources().getDisplayMetrics().density;
		// This is 5dp in pixels, so at density 2.0 each side gets 10 px of padding.
		int pad = (int) (5.0f * density);

		// One dot per picture matches the page count, so dot i tracks page i.
		for (int i = 0; i < mPicIds.length; i++) {
			ImageView mFocusIndexImageView = new ImageView(this);
			mFocusIndexImageView.setPadding(pad, pad, pad, pad);
			mFocusIndexView.addView(mFocusIndexImageView);
		}

		updateFocusChanged(currentItem);
	}

	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int currentIndex) {

			updateFocusChanged(currentIndex);

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	/**
	 * 当前item改变后，同步更改焦点点
	 * 
	 * @param currentIndex
	 */
	private void updateFocusChanged(int currentIndex) {
		// Indices past the last page are ignored. Otherwise only the dot at currentIndex gets the
		// focused drawable, and every other dot gets the normal one.
		if (currentIndex < mAdapter.getCount()) {
			int childCount = mFocusIndexView.getChildCount();
			for (int i = 0; i < childCount; i++) {
				ImageView focusIndexImageView = (ImageView) mFocusIndexView.getChildAt(i);
				if (currentIndex == i) {
					focusIndexImageView
							.setImageResource(R.drawable.ic_news_focus_dot_p);
				} else {
					focusIndexImageView
							.setImageResource(R.drawable.ic_news_focus_dot_n);
				}
			}
		}

	}
}
