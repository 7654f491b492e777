/*
 * Bundles what a tab needs to build its fragment: the host activity, a tag, the fragment class and
 * its arguments. The constructor leaves fragment null.
 */
package com.mivebex.attendance.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public class TabInfo {
	public final FragmentActivity activity;
	public String tag;
	public final Class<?> clss;
	public Bundle args;
	public Fragment fragment;

	public TabInfo(FragmentActivity _activity, String _tag, Class<?> _class,
			Bundle _args) {
		activity = _activity;
		tag = _tag;
		clss = _class;
		args = _args;
	}
}
