/*
 * Presents company attendance search as two swipeable tabs, by day and by month, linked to a tab
 * strip. Both tab fragments receive the same date, taken from this fragment's arguments. When
 * hosted by SubActivity it registers a finish listener that reports whether the first tab is
 * showing. The title-bar back icon closes the activity directly.
 */
package com.mivebex.attendance.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivebex.attendance.R;
import com.mivebex.attendance.app.SubActivity;
import com.mivebex.attendance.inter.OnFinishListener;
import com.mivebex.attendance.widget.PagerSlidingTabStrip;
import com.mivebex.attendance.widget.ViewPager;

import custom.android.util.Config;

public class CompanyRecordFragment extends Fragment {
    public static final int DISPLAY_DAY = 0;
    public static final int DISPLAY_MONTH = 1;

    private View mViews;
    protected PagerSlidingTabStrip mTabs;
    private ImageView iv_back;
    private TextView tv_title;
    protected ViewPager mViewPager;

    /**
     * Null when no arguments were given, in which case both tabs receive a null date.
     */
    private String date;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (null != bundle) {
            date = bundle.getString("key_date");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViews = inflater.inflate(R.layout.fragment_companyrecord, container, false);
        initView();
        return mViews;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The finish guard is installed only when the host is a SubActivity.
        if (getActivity() instanceof SubActivity) {
            ((SubActivity) getActivity()).setOnFinishListener(mOnFinishListener);
        }
        tv_title.setText(getResources().getText(R.string.company_search_title));
        iv_back.setOnClickListener(onClickListener);
        initTabs();
    }


    private void initView() {
        iv_back = (ImageView) mViews.findViewById(R.id.iv_title_left);
        tv_title = (TextView) mViews.findViewById(R.id.tv_title);
        mTabs = (PagerSlidingTabStrip) mViews.findViewById(R.id.pager_tabs);
        mViewPager = (ViewPager) mViews.findViewById(R.id.pager_view);
    }

    private void initTabs() {
        String[] tab_titles = {"按日查询", "按月查询"};
        // The limit equals the tab count (2), so both pages stay created while the user switches
        // between them.
        mViewPager.setOffscreenPageLimit(tab_titles.length);
        // Uses the child fragment manager because the pages are nested inside this fragment.
        mViewPager.setAdapter(new SearchPagerAdapter(getChildFragmentManager(), tab_titles));
        mTabs.setViewPager(mViewPager);
    }

    private OnFinishListener mOnFinishListener = new OnFinishListener() {
        public boolean canFinish() {
            Config.e("canfinish");
            // Returns true only while the day tab (index 0) is current.
            return mViewPager.getCurrentItem() == 0;
        }
    };

    private class SearchPagerAdapter extends FragmentStatePagerAdapter {
        private String[] mTitles;

        public SearchPagerAdapter(FragmentManager fm, String[] titles) {
            super(fm);
            mTitles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a new page with its own bundle. Only positions 0 and 1 occur,
            // because getCount returns the two titles.
            Bundle bundle = new Bundle();
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new SearchDateFragment();
                    bundle.putString("key_date", date);
                    break;
                case 1:
                    fragment = new SearchMonthFragment();
                    bundle.putString("key_date", date);
                    break;
            }
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            // Null titles give zero pages.
            return mTitles == null ? 0 : mTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page whenever the adapter
            // reports a data change.
            return POSITION_NONE;
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_title_left:
                    // The back icon finishes the activity without consulting canFinish.
                    getActivity().finish();
                    break;
            }
        }
    };
}
