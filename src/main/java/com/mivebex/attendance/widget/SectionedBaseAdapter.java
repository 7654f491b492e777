package com.mivebex.attendance.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

/**
 * A list of sections, each shown as one header row followed by its item rows. Subclasses give the
 * sections and their items; this class maps the list's flat positions onto (section, position in
 * section). For sections of 2 and 3 items the flat rows are: 0 header 0, 1-2 items of section 0,
 * 3 header 1, 4-6 items of section 1.
 * It also feeds SectionListView (PinnedHeaderListView), which pins the header of the section at
 * the top of the list.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter implements SectionListView.SectionAdapter {
	/**
	 * View types: headers and items never recycle into each other.
	 */
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ITEM = 1;

	/**
	 * Holder of the pinned header, filled with the header of the section on top of the list.
	 */
	private FrameLayout mSectionView;
	/**
	 * Set when the pinned header got a new view, so the list measures it again.
	 */
	boolean mSectionViewChanged;

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	/**
	 * One header row per section plus its items.
	 */
	@Override
	public int getCount() {
		int count = 0;
		int sections = getSectionCount();
		for (int i = 0; i < sections; i++) {
			count += 1 + getCountForSection(i);
		}
		return count;
	}

	/**
	 * The item at a flat position; a header row has no item.
	 */
	@Override
	public Object getItem(int position) {
		if (isSectionHeader(position)) {
			return null;
		}
		return getItem(getSectionForPosition(position), getPositionInSectionForPosition(position));
	}

	@Override
	public long getItemId(int position) {
		if (isSectionHeader(position)) {
			return position;
		}
		return getItemId(getSectionForPosition(position), getPositionInSectionForPosition(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(position);
		if (isSectionHeader(position)) {
			return getSectionHeaderView(section, convertView, parent);
		}
		return getItemView(section, getPositionInSectionForPosition(position), convertView, parent);
	}

	@Override
	public int getItemViewType(int position) {
		return isSectionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Whether the flat position is a section's header row.
	 */
	public boolean isSectionHeader(int position) {
		int start = 0;
		int sections = getSectionCount();
		for (int i = 0; i < sections; i++) {
			if (position == start) {
				return true;
			}
			start += 1 + getCountForSection(i);
			if (position < start) {
				return false;
			}
		}
		return false;
	}

	/**
	 * The section a flat position belongs to, header row included. Positions after the last row
	 * give the last section.
	 */
	public int getSectionForPosition(int position) {
		int start = 0;
		int sections = getSectionCount();
		for (int i = 0; i < sections; i++) {
			start += 1 + getCountForSection(i);
			if (position < start) {
				return i;
			}
		}
		return sections - 1;
	}

	/**
	 * The position inside its section of a flat item position, -1 for a header row.
	 */
	public int getPositionInSectionForPosition(int position) {
		int start = 0;
		int sections = getSectionCount();
		for (int i = 0; i < sections; i++) {
			int end = start + 1 + getCountForSection(i);
			if (position < end) {
				return position - start - 1;
			}
			start = end;
		}
		return -1;
	}

	/******************************** SectionListView.SectionAdapter ********************************/

	/**
	 * position is the list's first visible row. The pinned header is pushed up while the next row
	 * is the next section's header.
	 */
	@Override
	public int getSectionState(int position) {
		int count = getCount();
		if (position < 0 || position >= count) {
			return SECTION_GONE;
		}
		if (position + 1 < count && isSectionHeader(position + 1)) {
			return SECTION_PUSHED_UP;
		}
		return SECTION_VISIBLE;
	}

	/**
	 * Puts the header of the first visible row's section into the pinned header, reusing its view.
	 */
	@Override
	public void configureSectionView(View sectionView, int position, int alpha) {
		FrameLayout frame = (FrameLayout) sectionView;
		View old = frame.getChildCount() > 0 ? frame.getChildAt(0) : null;
		View header = getSectionHeaderView(getSectionForPosition(position), old, frame);
		if (header != old) {
			frame.removeAllViews();
			frame.addView(header, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			mSectionViewChanged = true;
		}
		frame.setAlpha(alpha / 255f);
	}

	/**
	 * The pinned header starts empty: the sections may not be loaded yet.
	 */
	@Override
	public View getSectionView(ViewGroup parent) {
		if (mSectionView == null) {
			mSectionView = new FrameLayout(parent.getContext());
			mSectionView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		return mSectionView;
	}
}
