package com.mivebex.attendance.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

/**
 * List of a SectionedBaseAdapter whose current section header stays pinned at the top while
 * scrolling; the drawing is SectionListView's.
 */
public class PinnedHeaderListView extends SectionListView {

	private SectionedBaseAdapter mAdapter;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
	}

	@Override
	public void configureSection(int position) {
		super.configureSection(position);
		// The pinned header is measured with the list. When it has just been given its view (the
		// first section arrived after setAdapter), it is measured again, otherwise it would stay
		// 0 high.
		if (mAdapter != null && mAdapter.mSectionViewChanged) {
			mAdapter.mSectionViewChanged = false;
			requestLayout();
		}
	}

	/**
	 * Item click listener of a sectioned list: a tap on a header calls onSectionClick, a tap on an
	 * item calls onItemClick with its section and its position in that section. It works on any
	 * ListView showing a SectionedBaseAdapter, also through ListView.setOnItemClickListener, and
	 * with header views added to the list.
	 */
	public static abstract class OnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int rawPosition, long id) {
			Object adapter = adapterView.getAdapter();
			int position = rawPosition;
			if (adapter instanceof HeaderViewListAdapter) {
				HeaderViewListAdapter wrapper = (HeaderViewListAdapter) adapter;
				position -= wrapper.getHeadersCount();
				adapter = wrapper.getWrappedAdapter();
			}
			if (!(adapter instanceof SectionedBaseAdapter)) {
				return;
			}
			SectionedBaseAdapter sectionedAdapter = (SectionedBaseAdapter) adapter;
			// Taps on the list's own header or footer views are no section rows.
			if (position < 0 || position >= sectionedAdapter.getCount()) {
				return;
			}
			int section = sectionedAdapter.getSectionForPosition(position);
			if (sectionedAdapter.isSectionHeader(position)) {
				onSectionClick(adapterView, view, section, id);
			} else {
				onItemClick(adapterView, view, section, sectionedAdapter.getPositionInSectionForPosition(position), id);
			}
		}

		public abstract void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id);

		public abstract void onSectionClick(AdapterView<?> adapterView, View view, int section, long id);
	}
}
