/*
 * Shows a pinned section header over a ListView. The adapter supplies one extra header view, and
 * the list measures it, lays it out and draws it above its rows itself. On each scroll the list
 * maps the first visible row to an adapter position and asks the adapter whether the header is
 * hidden, fixed at the top or being pushed up by the next section. It then moves and rebinds the
 * header to match. The list listens to its own scrolling, so a caller's scroll listener is stored
 * and called after that work.
 */
package com.mivebex.attendance.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SectionListView extends ListView implements AbsListView.OnScrollListener {

    private SectionAdapter mAdapter;
    private OnScrollListener mOnScrollListener;
    private View mSectionView;
    private boolean mSectionViewVisible;
    private int mSectionViewWidth;
    private int mSectionViewHeight;
    private static final int MAX_ALPHA = 255;

    public SectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SectionListView(Context context) {
        super(context);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Rejects any adapter that cannot supply a section view, since configureSection and
        // drawing depend on one.
        if (!(adapter instanceof SectionAdapter)) {
            throw new IllegalArgumentException(
                    "The " + String.valueOf(adapter.getClass()) + " needds to be of implements SectionAdapter interface");
        }
        super.setAdapter(adapter);
        // Registers through super because the override below only stores a caller's listener.
        super.setOnScrollListener(this);
        mAdapter = (SectionAdapter) adapter;
        // The header is created once per adapter and never added as a child, which is why this
        // view measures, lays out and draws it by hand.
        mSectionView = mAdapter.getSectionView(this);
        requestLayout();
    }

    @Override
    public void setOnScrollListener(OnScrollListener scrollListener) {
        mOnScrollListener = scrollListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mSectionView != null) {
            // Measured with the list's own specs, so it can be as wide as the list.
            measureChild(mSectionView, widthMeasureSpec, heightMeasureSpec);
            mSectionViewWidth = mSectionView.getMeasuredWidth();
            mSectionViewHeight = mSectionView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mSectionView != null) {
            mSectionView.layout(0, 0, mSectionViewWidth, mSectionViewHeight);
        }
    }

    public int getSectionViewHeight() {
        return mSectionViewHeight;
    }

    public void configureSection(int position) {
        // No adapter or no rows means no header.
        if (mAdapter == null || getAdapter() == null || getAdapter().getCount() == 0) {
            mSectionViewVisible = false;
            return;
        }
        int state = mAdapter.getSectionState(position);
        switch (state) {
            case SectionAdapter.SECTION_GONE:
                mSectionViewVisible = false;
                break;
            case SectionAdapter.SECTION_VISIBLE: {
                mAdapter.configureSectionView(mSectionView, position, MAX_ALPHA);
                // Re-lays out only when a pushed-up state moved the header, avoiding a layout on
                // every scroll.
                if (mSectionView.getTop() != 0) {
                    mSectionView.layout(0, 0, mSectionViewWidth, mSectionViewHeight);
                }
                mSectionViewVisible = true;
                break;
            }
            case SectionAdapter.SECTION_PUSHED_UP: {
                int alpha = MAX_ALPHA;
                int realTop = 0;
                // Needs at least one visible child; its bottom edge sets how far the header is
                // pushed.
                View firstView = getChildAt(0);
                int bottom = firstView.getBottom();
                int headerHeight = mSectionView.getHeight();
                int top = bottom - headerHeight;
                // the next section pushes the pinned header up
                if (bottom < headerHeight) {
                    // Shifts the header up by the overlap. With a 60 px header and a first row
                    // ending at 40, realTop is -20, so the header spans -20 to 40 and slides off
                    // as the row scrolls away. While the row ends at 60 or lower on screen it
                    // stays at 0.
                    realTop += top;
                }
                mAdapter.configureSectionView(mSectionView, position, alpha);
                if (mSectionView.getTop() != realTop) {
                    mSectionView.layout(0, realTop, mSectionViewWidth, mSectionViewHeight + realTop);
                }
                mSectionViewVisible = true;
                break;
            }
            // Any other state value leaves the header's visibility and position as they were.
            default:
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Removes ListView header rows so the position matches the adapter's indices. The caller's
        // listener gets this adjusted value, which is negative while a header row is first.
        firstVisibleItem = firstVisibleItem - getHeaderViewsCount();
        configureSection(firstVisibleItem);
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(listView, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mSectionViewVisible) {
            // Drawn after the rows so it covers them.
            drawChild(canvas, mSectionView, getDrawingTime());
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the header shows, every event above its height goes to the header instead of
        // scrolling the list, and the finger lifting there clicks it once.
        return mSectionViewVisible && event.getY() < mSectionViewHeight
                ? event.getActionMasked() != MotionEvent.ACTION_UP || mSectionView.performClick()
                : super.onTouchEvent(event);
    }
    /**
     * Contract for adapters of this list. getSectionView builds the header once. getSectionState
     * returns one of the three constants for an adapter position. configureSectionView binds the
     * header for that position, and this list always passes an alpha of 255.
     */
    public interface SectionAdapter {

        public static final int SECTION_GONE = 0;
        public static final int SECTION_VISIBLE = 1;
        public static final int SECTION_PUSHED_UP = 2;

        public void configureSectionView(View sectionView, int position, int alpha);

        public int getSectionState(int position);

        public View getSectionView(ViewGroup parent);
    }
}
