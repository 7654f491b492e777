/*
 * Stand-in for the maker's utility library (custom.android.util.Config), which no registry serves:
 * logging through android.util.Log and a short toast.
 */
package custom.android.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class Config {
	private static final String TAG = "attendance";

	public static void e(Object msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void i(Object msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void d(Object msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void showTip(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
