package com.sydedex.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.mivebex.attendance.R;

/**
 * 表情：the emoticon codes a message may hold, and their pictures ee_1 … ee_10.
 */
public class SmileUtils {
	private static final String ee_1 = "[):]";
	private static final String ee_2 = "[:D]";
	private static final String ee_3 = "[;)]";
	private static final String ee_4 = "[:-o]";
	private static final String ee_5 = "[:p]";
	private static final String ee_6 = "[(H)]";
	private static final String ee_7 = "[:@]";
	private static final String ee_8 = "[:s]";
	private static final String ee_9 = "[:$]";
	private static final String ee_10 = "[:(]";

	/** The codes, in the order of the face panel. */
	public static final String[] CODES = { ee_1, ee_2, ee_3, ee_4, ee_5, ee_6, ee_7, ee_8, ee_9, ee_10 };
	/** The picture of each code. */
	public static final int[] ICONS = { R.drawable.ee_1, R.drawable.ee_2, R.drawable.ee_3, R.drawable.ee_4,
			R.drawable.ee_5, R.drawable.ee_6, R.drawable.ee_7, R.drawable.ee_8, R.drawable.ee_9, R.drawable.ee_10 };

	private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();

	/**
	 * The text with each emoticon code shown as its picture; a text with no code comes back as it is.
	 */
	public static Spannable getSmiledText(Context context, CharSequence text) {
		Spannable spannable = spannableFactory.newSpannable(text != null ? text : "");
		String string = spannable.toString();
		for (int i = 0; i < CODES.length; i++) {
			int start = string.indexOf(CODES[i]);
			while (start >= 0) {
				int end = start + CODES[i].length();
				spannable.setSpan(new ImageSpan(context, ICONS[i]), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				start = string.indexOf(CODES[i], end);
			}
		}
		return spannable;
	}
}
