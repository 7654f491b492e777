/*
 * A HorizontalScrollView whose only child is a LinearLayout of TextView tabs. setViewPager
 * registers pageListener and builds the tabs. From then on, onPageScrolled stores the current
 * position and swipe fraction, scrolls the strip and invalidates, and onDraw paints the indicator
 * from those two fields, then the underline and dividers. onPageSelected recolours the titles
 * through updateTabStyles, and when scrolling goes idle the strip settles on the pager's current
 * tab. Sizes start as dp defaults, are converted to pixels, and are then overridden by any layout
 * attributes.
 */
package com.mivebex.attendance.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivebex.attendance.R;

/**
 * Tab row of a ViewPager: one tab per page titled by the adapter's getPageTitle, an indicator
 * line under the current page that follows the swipe, and a tap on a tab shows its page. Styled
 * by the pstsXxx attributes (attrs.xml).
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/**
	 * Holds one TextView per adapter page, in page order; drawing and scrolling index into it by
	 * page position.
	 */
	private LinearLayout tabsContainer;
	private ViewPager pager;

	/**
	 * Read from the adapter only in addTabs; every loop and position check uses this value.
	 */
	private int tabCount;
	/**
	 * Page under the indicator and how far (0..1) the swipe has moved it toward the next page.
	 */
	private int currentPosition = 0;
	private float currentPositionOffset = 0f;
	/**
	 * The last scroll position applied, used to skip scrollTo when nothing moved.
	 */
	private int lastScrollX = 0;

	private Paint rectPaint;
	private Paint dividerPaint;

	private int indicatorColor;
	/**
	 * A translucent black, so the underline and dividers show as a faint line over the background.
	 */
	private int underlineColor = 0x1A000000;
	private int dividerColor = 0x1A000000;
	private int tabTextColor;

	private boolean shouldExpand = true;
	private boolean textAllCaps = true;

	/**
	 * These sizes are in dp until the constructor converts them; tabTextSize stays in sp and is
	 * applied as sp in updateTabStyles.
	 */
	private int scrollOffset = 52;
	private int indicatorHeight = 3;
	private int underlineHeight = 1;
	private int dividerPadding = 12;
	private int tabPadding = 24;
	private int dividerWidth = 1;
	private int tabTextSize = 15;

	private int tabBackgroundResId = R.drawable.background_tab;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// fillViewport stretches the tab row to at least the strip's width, which lets
		// shouldExpand share that width among a few tabs.
		setFillViewport(true);
		// A ViewGroup skips onDraw by default; this turns the indicator drawing on.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The dp defaults become pixels before the attributes are read, so each attribute default
		// is already in pixels; for example 52 dp is 156 px at density 3.
		scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scrollOffset, dm);
		indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, indicatorHeight, dm);
		underlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, underlineHeight, dm);
		dividerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerPadding, dm);
		tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPadding, dm);
		dividerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerWidth, dm);
		// Resource colours are read first and serve as the defaults for the attributes.
		indicatorColor = getResources().getColor(R.color.title_background);
		tabTextColor = getResources().getColor(R.color.text_color_black);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
		indicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, indicatorColor);
		underlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsUnderlineColor, underlineColor);
		dividerColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsDividerColor, dividerColor);
		indicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight, indicatorHeight);
		underlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsUnderlineHeight, underlineHeight);
		dividerPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsDividerPadding, dividerPadding);
		tabPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabPaddingLeftRight, tabPadding);
		scrollOffset = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsScrollOffset, scrollOffset);
		tabBackgroundResId = a.getResourceId(R.styleable.PagerSlidingTabStrip_pstsTabBackground, tabBackgroundResId);
		shouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsShouldExpand, shouldExpand);
		textAllCaps = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsTextAllCaps, textAllCaps);
		// A TypedArray must be recycled once its values are read.
		a.recycle();

		rectPaint = new Paint();
		rectPaint.setAntiAlias(true);
		rectPaint.setStyle(Paint.Style.FILL);

		dividerPaint = new Paint();
		dividerPaint.setAntiAlias(true);
		// The divider stroke width is fixed here from the dp default; no attribute overrides it.
		dividerPaint.setStrokeWidth(dividerWidth);
	}

	/**
	 * Builds the tabs from the pager's adapter, which must be set first, and follows the pager.
	 */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		pager.addOnPageChangeListener(pageListener);
		// Reset so the indicator starts fully under the current page.
		currentPosition = pager.getCurrentItem();
		currentPositionOffset = 0f;
		addTabs();
	}

	private void addTabs() {
		// Old tabs are removed first, so a rebuild leaves exactly one tab per page.
		tabsContainer.removeAllViews();
		tabCount = pager.getAdapter().getCount();
		for (int i = 0; i < tabCount; i++) {
			addTab(i, pager.getAdapter().getPageTitle(i));
		}
		// Styling runs after all tabs exist, because updateTabStyles walks tabCount children.
		updateTabStyles(pager.getCurrentItem());
		// Once laid out, the strip scrolls to the current tab.
		post(new Runnable() {
			@Override
			public void run() {
				// currentPosition is read when the runnable runs, so a swipe made before layout is
				// honoured.
				scrollToChild(currentPosition, 0);
			}
		});
	}

	private void addTab(final int position, CharSequence title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setFocusable(true);
		tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each listener captures its own position; the pager's page listener then moves
				// the indicator and recolours the titles.
				pager.setCurrentItem(position);
			}
		});
		tab.setPadding(tabPadding, 0, tabPadding, 0);
		// With shouldExpand the tabs share the width equally by weight; otherwise each is as wide
		// as its title plus padding.
		LinearLayout.LayoutParams params = shouldExpand
				? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
				: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// Inserted at its page index, so child i is always page i.
		tabsContainer.addView(tab, position, params);
	}

	/**
	 * The current page's title takes the indicator colour.
	 */
	private void updateTabStyles(int selected) {
		for (int i = 0; i < tabCount; i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			// Background, size and caps are reapplied to every tab on each selection, not only the
			// colour.
			tab.setBackgroundResource(tabBackgroundResId);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabTextSize);
			tab.setAllCaps(textAllCaps);
			tab.setTextColor(i == selected ? indicatorColor : tabTextColor);
		}
	}

	/**
	 * Keeps the tab under the indicator in view, scrollOffset from the left edge.
	 */
	private void scrollToChild(int position, int offset) {
		// Skips the scroll before any tabs exist, or for a page past the built tabs.
		if (tabCount == 0 || position >= tabCount) {
			return;
		}
		// offset is how far, in pixels, the swipe has moved into the current tab.
		int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
		// The first tab at rest scrolls to its own left edge. Any other case leaves scrollOffset
		// of room on the left so the previous tab stays partly visible; for example, tab left 300
		// px with scrollOffset 156 gives 144.
		if (position > 0 || offset > 0) {
			newScrollX -= scrollOffset;
		}
		// Scroll callbacks that land on the same pixel cause no scrollTo.
		if (newScrollX != lastScrollX) {
			lastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn in the layout editor or before tabs exist.
		if (isInEditMode() || tabCount == 0) {
			return;
		}
		final int height = getHeight();

		// Indicator under the current tab, moved toward the next tab while swiping.
		rectPaint.setColor(indicatorColor);
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		// Linear blend between the two tabs: at offset 0.25, moving from a tab spanning 0–200
		// toward one at 200–400, the line spans 50–250.
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
			lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
		}
		canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);

		// Underline across the whole strip.
		rectPaint.setColor(underlineColor);
		// Uses the container width, which can exceed the visible width when the tabs scroll.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

		// Dividers between the tabs.
		dividerPaint.setColor(dividerColor);
		// Draws tabCount - 1 dividers, one at the right edge of every tab but the last.
		for (int i = 0; i < tabCount - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
		}
	}

	private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Ignores positions that have no tab.
			if (position >= tabCount) {
				return;
			}
			currentPosition = position;
			currentPositionOffset = positionOffset;
			// The fraction becomes pixels of the current tab's width; 0.5 of a 200 px tab scrolls
			// 100 px past its start.
			scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
			// invalidate lets onDraw move the indicator along with the swipe.
			invalidate();
		}

		@Override
		public void onPageSelected(int position) {
			if (position < tabCount) {
				currentPosition = position;
				currentPositionOffset = 0f;
			}
			// Also runs for a position past tabCount; no tab then matches, so every title takes
			// the normal colour.
			updateTabStyles(position);
			invalidate();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// Once motion stops, the strip snaps to the settled page with no partial offset.
				scrollToChild(pager.getCurrentItem(), 0);
			}
		}
	};
}
