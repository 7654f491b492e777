/*
 * Two-tab page, chat and address book, shown in a ViewPager with a PagerSlidingTabStrip above it.
 * The inner adapter builds a fresh ConversationFragment or AddressFragment for each position and
 * gives it today's date as "key_date". The "key_date" argument read in onCreate is stored but not
 * forwarded to the pages.
 */
package com.mivebex.attendance.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivebex.attendance.R;
import com.mivebex.attendance.utils.AppUtils;
import com.mivebex.attendance.widget.PagerSlidingTabStrip;
import com.mivebex.attendance.widget.ViewPager;

public class LinkmanFragment extends Fragment {
	private View mViews;
	private String date;
	protected PagerSlidingTabStrip mTabs;
	protected ViewPager mViewPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			date = bundle.getString("key_date");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mViews = inflater.inflate(R.layout.fragment_linkman, container, false);
		initView();
		return mViews;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initTabs();
	}

	private void initView() {
		mTabs = (PagerSlidingTabStrip) mViews.findViewById(R.id.pager_tabs);
		mViewPager = (ViewPager) mViews.findViewById(R.id.pager_view);
	}

	private void initTabs() {
		String[] TABS = new String[] { "聊天", "通讯录"};

		// The offscreen limit equals the tab count (2), so both pages stay alive while the user
		// switches between them.
		mViewPager.setOffscreenPageLimit(TABS.length);
		// The child fragment manager ties the pages to this fragment's lifecycle, not the
		// activity's.
		mViewPager.setAdapter(new SearchPagerAdapter(getChildFragmentManager(),
				TABS));
		mTabs.setViewPager(mViewPager);
	}

	private class SearchPagerAdapter extends FragmentStatePagerAdapter {
		private String[] mTitles;

		public SearchPagerAdapter(FragmentManager fm, String[] titles) {
			super(fm);
			mTitles = titles;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			Bundle args = new Bundle();
			// The date is taken when the page is created, so a page rebuilt later gets that later
			// day, not this fragment's key_date.
			String date = AppUtils.SDF_DATA.format(System.currentTimeMillis());
			// Only positions 0 and 1 occur, since getCount returns the length of the two-entry
			// title array.
			switch (position) {
			case 0:
				fragment = new ConversationFragment();
				args.putString("key_date", date);
				break;
			case 1:
				fragment = new AddressFragment();
				args.putString("key_date", date);
				break;

			default:
				break;
			}
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			// A null title array gives zero pages.
			return mTitles == null ? 0 : mTitles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTitles[position];
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and recreate every page whenever the adapter
			// reports a data change.
			return POSITION_NONE;
		}

	}
	
	
	
}
