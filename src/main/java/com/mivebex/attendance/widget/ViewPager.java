package com.mivebex.attendance.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's ViewPager (pager_view), shown with a PagerSlidingTabStrip. It is the support
 * ViewPager.
 */
public class ViewPager extends android.support.v4.view.ViewPager {

	public ViewPager(Context context) {
		super(context);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
