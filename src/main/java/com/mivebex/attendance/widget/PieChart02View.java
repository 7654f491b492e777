package com.mivebex.attendance.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

/**
 * Pie chart of percentages: slice i has the size data[i], the colour colors[i] and, outside the
 * pie next to it, the label labels[i] (an empty label is not drawn). Slices start at the top and
 * go clockwise. With no count at all (every value 0 or NaN, as 0/0 gives) an empty gray pie is
 * drawn.
 */
public class PieChart02View extends View {

	private String[] mLabels;
	private Double[] mData;
	private int[] mColors;

	private Paint mSlicePaint;
	private Paint mLinePaint;
	private Paint mTextPaint;
	private RectF mOval = new RectF();

	public PieChart02View(Context context, String[] labels, Double[] data, int[] colors) {
		super(context);
		this.mLabels = labels;
		this.mData = data;
		this.mColors = colors;

		mSlicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mSlicePaint.setStyle(Paint.Style.FILL);

		mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mLinePaint.setStrokeWidth(dp(1));

		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(Color.rgb(51, 51, 51));
		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics()));
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/**
	 * A slice's size, where NaN, infinite and negative values count as 0.
	 */
	private double valueAt(int i) {
		Double value = mData[i];
		if (value == null || value.isNaN() || value.isInfinite() || value < 0) {
			return 0;
		}
		return value;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float width = getWidth();
		float height = getHeight();
		float cx = width / 2;
		float cy = height / 2;
		// The labels are drawn around the pie, so the pie takes only the middle of the view.
		float radius = Math.min(width, height) * 0.3f;
		if (radius <= 0) {
			return;
		}
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);

		double total = 0;
		int count = mData == null ? 0 : mData.length;
		for (int i = 0; i < count; i++) {
			total += valueAt(i);
		}
		if (total <= 0) {
			mSlicePaint.setColor(Color.LTGRAY);
			canvas.drawCircle(cx, cy, radius, mSlicePaint);
			return;
		}

		float startAngle = -90f;
		for (int i = 0; i < count; i++) {
			double value = valueAt(i);
			if (value <= 0) {
				continue;
			}
			float sweep = (float) (value / total * 360);
			mSlicePaint.setColor(mColors != null && i < mColors.length ? mColors[i] : Color.GRAY);
			canvas.drawArc(mOval, startAngle, sweep, true, mSlicePaint);

			String label = mLabels != null && i < mLabels.length ? mLabels[i] : null;
			if (!TextUtils.isEmpty(label)) {
				drawLabel(canvas, cx, cy, radius, startAngle + sweep / 2, label, mSlicePaint.getColor());
			}
			startAngle += sweep;
		}
	}

	/**
	 * A short line from the slice's middle out of the pie, and the label after it, on the left or
	 * on the right of the pie depending on the side of the slice.
	 */
	private void drawLabel(Canvas canvas, float cx, float cy, float radius, float angle, String label, int color) {
		double rad = Math.toRadians(angle);
		float cos = (float) Math.cos(rad);
		float sin = (float) Math.sin(rad);
		float startX = cx + radius * cos;
		float startY = cy + radius * sin;
		float endX = cx + (radius + dp(12)) * cos;
		float endY = cy + (radius + dp(12)) * sin;
		mLinePaint.setColor(color);
		canvas.drawLine(startX, startY, endX, endY, mLinePaint);

		float textWidth = mTextPaint.measureText(label);
		float textX = cos >= 0 ? endX + dp(2) : endX - dp(2) - textWidth;
		float textY = endY - (mTextPaint.ascent() + mTextPaint.descent()) / 2;
		canvas.drawText(label, textX, textY, mTextPaint);
	}
}
