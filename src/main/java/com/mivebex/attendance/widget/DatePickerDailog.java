/*
 * Builds its whole layout in code: a row of NumberPicker wheels, each added by addWheel with its
 * unit label, above a Cancel/OK button row. getPicked turns the current year and month wheel
 * values into a Calendar. When days are shown, one shared listener on the year and month wheels
 * resizes the day wheel after each change. The OK, Cancel and cancel-listener callbacks all call
 * the listener passed in without a null check, so it must be non-null.
 */
package com.mivebex.attendance.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.mivebex.attendance.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Wheel dialog picking a year and a month, and also a day when showDay is true. It opens on the
 * given date (today when null). OK passes the picked date to OnDoneButton, Cancel and the back key
 * call OnCancelButton; the listener dismisses the dialog. A month pick gives the first day of that
 * month.
 */
public class DatePickerDailog extends Dialog {

	public interface DatePickerListner {
		public void OnDoneButton(Dialog dialog, Calendar c);

		public void OnCancelButton(Dialog dialog);
	}

	private DatePickerListner mListener;
	private boolean mShowDay;
	private NumberPicker mYearPicker;
	private NumberPicker mMonthPicker;
	private NumberPicker mDayPicker;

	public DatePickerDailog(Context context, Calendar calendar, DatePickerListner listener, boolean showDay) {
		super(context);
		this.mListener = listener;
		this.mShowDay = showDay;
		// A null calendar falls back to today; the given calendar is only read here, never kept or
		// changed.
		Calendar initial = calendar != null ? calendar : Calendar.getInstance(Locale.CHINA);
		int year = initial.get(Calendar.YEAR);
		// The year range runs ten years either side and always contains both the initial year Y
		// and the current year N; with Y < N it is Y - 10 to N + 10.
		int nowYear = Calendar.getInstance(Locale.CHINA).get(Calendar.YEAR);

		setTitle(showDay ? "选择日期" : "选择月份");

		LinearLayout wheels = new LinearLayout(context);
		wheels.setOrientation(LinearLayout.HORIZONTAL);
		wheels.setGravity(Gravity.CENTER);

		mYearPicker = addWheel(wheels, Math.min(year, nowYear) - 10, Math.max(year, nowYear) + 10, year, "年");
		// Calendar months are 0-based while the wheel shows 1 to 12, so one is added here and
		// subtracted again in getPicked.
		mMonthPicker = addWheel(wheels, 1, 12, initial.get(Calendar.MONTH) + 1, "月");
		if (showDay) {
			// The day wheel starts with the initial month's length, for example 29 for February in
			// a leap year.
			mDayPicker = addWheel(wheels, 1, initial.getActualMaximum(Calendar.DAY_OF_MONTH),
					initial.get(Calendar.DAY_OF_MONTH), "日");
			// The days follow the picked month: 28 to 31.
			NumberPicker.OnValueChangeListener monthListener = new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					// Day 1 is used so the picked month is always valid. NumberPicker clamps a
					// current day above the new maximum, so 31 becomes 30 when the month switches
					// to April.
					mDayPicker.setMaxValue(getPicked(1).getActualMaximum(Calendar.DAY_OF_MONTH));
				}
			};
			// The year wheel needs the listener too, because February's length depends on the
			// year.
			mYearPicker.setOnValueChangedListener(monthListener);
			mMonthPicker.setOnValueChangedListener(monthListener);
		}

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button cancel = new Button(context);
		cancel.setText(R.string.Cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.OnCancelButton(DatePickerDailog.this);
			}
		});
		Button done = new Button(context);
		done.setText(R.string.OK);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mDayPicker is read only when mShowDay is true, since otherwise it is null.
				mListener.OnDoneButton(DatePickerDailog.this,
						getPicked(mShowDay ? mDayPicker.getValue() : 1));
			}
		});
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		buttons.addView(done, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);

		// A cancel from any source, such as the back key, reaches the same OnCancelButton as the
		// Cancel button.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mListener.OnCancelButton(DatePickerDailog.this);
			}
		});
	}

	/**
	 * A number wheel followed by its unit label.
	 */
	private NumberPicker addWheel(LinearLayout parent, int min, int max, int value, String unit) {
		NumberPicker picker = new NumberPicker(getContext());
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setValue(value);
		// Blocking descendant focus keeps the wheel's inner text field from taking focus and
		// opening the keyboard.
		picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		parent.addView(picker);
		TextView label = new TextView(getContext());
		label.setText(unit);
		// Padding is in raw pixels, not dp.
		label.setPadding(4, 0, 16, 0);
		parent.addView(label);
		return picker;
	}

	/**
	 * The picked year and month on the given day, at midnight.
	 */
	private Calendar getPicked(int day) {
		Calendar c = Calendar.getInstance(Locale.CHINA);
		// clear() zeroes every field, including hour, minute and second, so only the date set next
		// remains.
		c.clear();
		c.set(mYearPicker.getValue(), mMonthPicker.getValue() - 1, day);
		return c;
	}
}
