/*
 * Stand-in for the maker's utility library (custom.android.util.BitmapUtil), which no registry
 * serves: drawable to bitmap, the round avatar and a subsampled decode.
 */
package custom.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class BitmapUtil {

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int width = Math.max(1, drawable.getIntrinsicWidth());
		int height = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/** A round crop of the middle of src; null stays null. */
	public static Bitmap getAvatorBitmap(Bitmap src) {
		if (src == null) {
			return null;
		}
		int size = Math.min(src.getWidth(), src.getHeight());
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		android.graphics.Matrix m = new android.graphics.Matrix();
		m.setTranslate(-(src.getWidth() - size) / 2f, -(src.getHeight() - size) / 2f);
		shader.setLocalMatrix(m);
		paint.setShader(shader);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return out;
	}

	/** Decodes the file subsampled to about reqWidth x reqHeight; null when it can't be read. */
	public static Bitmap getCompressedBitmap(String path, int reqWidth, int reqHeight) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
