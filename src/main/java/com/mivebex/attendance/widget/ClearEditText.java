package com.mivebex.attendance.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.mivebex.attendance.R;

/**
 * Search box with a clear icon on the right. The icon shows while the box has the focus and holds
 * text; a tap on it empties the box. Every other touch is the EditText's own, and a tap also
 * reaches the click listener on the tap that gives the box its focus.
 */
public class ClearEditText extends EditText {
	/**
	 * The right-hand drawable from the layout, or search_clear.
	 */
	private Drawable mClearDrawable;
	/**
	 * The current touch started on the clear icon.
	 */
	private boolean mClearTouched;

	public ClearEditText(Context context) {
		super(context);
		init();
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(R.drawable.search_clear);
		}
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		updateClearIcon();
	}

	/**
	 * Shows the clear icon only while focused and not empty.
	 */
	private void updateClearIcon() {
		// The superclass constructor sets the text before init() has run.
		if (mClearDrawable == null) {
			return;
		}
		boolean visible = isFocused() && length() > 0;
		Drawable[] drawables = getCompoundDrawables();
		if ((drawables[2] != null) != visible) {
			setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
		}
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearIcon();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		updateClearIcon();
	}

	/**
	 * Whether the touch lies on the shown clear icon, between the text area and the right padding.
	 */
	private boolean isOnClearIcon(MotionEvent event) {
		if (getCompoundDrawables()[2] == null) {
			return false;
		}
		float x = event.getX();
		return x >= getWidth() - getTotalPaddingRight() && x <= getWidth() - getPaddingRight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mClearTouched = isOnClearIcon(event);
			break;
		case MotionEvent.ACTION_UP:
			if (mClearTouched) {
				mClearTouched = false;
				if (isOnClearIcon(event)) {
					setText("");
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mClearTouched = false;
			break;
		default:
			break;
		}
		if (mClearTouched) {
			return true;
		}
		boolean focusedBefore = isFocused();
		boolean handled = super.onTouchEvent(event);
		// The tap that moves the focus into the box is not passed on as a click by the View, so
		// it is clicked here.
		if (event.getActionMasked() == MotionEvent.ACTION_UP && !focusedBefore && isFocused()) {
			performClick();
		}
		return handled;
	}
}
