/*
 * Holder that pairs a display title and an icon with the intent to launch.
 */
package com.mivebex.attendance.client;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class CropOption {
	public CharSequence title;
	public Drawable icon;
	public Intent appIntent;
}
