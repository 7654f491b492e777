package com.mivebex.attendance.fragment;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivebex.attendance.R;

/**
 * Base of the paged lists: a "load more" footer under mListView. Subclasses set mListView in
 * onCreateView, add onCreateFooterView() before setAdapter and call removeFooterView() after it.
 * Subclasses without a footer never touch these members.
 */
public abstract class BaseFragmentHasFooter extends Fragment {

	/** 正在加载下一页 */
	protected static final int STATE_LOADING = 0;
	/** 没有更多了 */
	protected static final int STATE_NO_MORE = -1;
	/** 加载结束，不显示footer */
	protected static final int STATE_DONE = -3;

	protected ListView mListView;

	private View mFooterView;
	private ProgressBar mFooterProgress;
	private TextView mFooterMessage;

	protected View onCreateFooterView(LayoutInflater inflater) {
		mFooterView = inflater.inflate(R.layout.foot_load, mListView, false);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.foot_progressbar);
		mFooterMessage = (TextView) mFooterView.findViewById(R.id.foot_message);
		return mFooterView;
	}

	protected void removeFooterView() {
		if (mListView != null && mFooterView != null) {
			mListView.removeFooterView(mFooterView);
		}
	}

	/**
	 * show false or STATE_DONE takes the footer away; STATE_LOADING shows it loading, STATE_NO_MORE
	 * shows that no more data exists.
	 */
	protected void setLoadMoreState(boolean show, int state) {
		if (mListView == null || mFooterView == null) {
			return;
		}
		if (!show || state == STATE_DONE) {
			removeFooterView();
			return;
		}
		if (mListView.getFooterViewsCount() == 0) {
			mListView.addFooterView(mFooterView, null, false);
		}
		if (state == STATE_LOADING) {
			mFooterProgress.setVisibility(View.VISIBLE);
			mFooterMessage.setText(R.string.data_loading);
		} else if (state == STATE_NO_MORE) {
			mFooterProgress.setVisibility(View.GONE);
			mFooterMessage.setText(R.string.last_page);
		}
	}
}
