package zenlanor.huizhong.imagereader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap decoding and drawing helpers shared by the viewers and the browser.
 */
public class ImageDecode {
	private static final String TAG = "ImageDecode";

	/**
	 * Decodes the file sampled down and scaled to fit inside maxWidth x maxHeight, keeping its
	 * aspect ratio; a size of 0 or less leaves that side free. Null when it cannot be decoded.
	 */
	public static Bitmap decodeFile(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int width = maxWidth > 0 ? maxWidth : options.outWidth;
		int height = maxHeight > 0 ? maxHeight : options.outHeight;
		int sample = 1;
		// The sample doubles while the halved image still covers the target. For example,
		// 4000x3000 into 1000x1000 gives sample 2 (2000x1500), then a scale of 0.5 gives 1000x750.
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		// The bitmap is only ever shrunk, never enlarged.
		if (scale < 1) {
			// Rounding down could give 0 for a very thin picture, and a bitmap cannot have a side
			// of 0.
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
					Math.max(1, (int) (bitmap.getHeight() * scale)), true);
		}
		return bitmap;
	}

	public static Drawable bitmapToDrawable(Bitmap bitmap) {
		return bitmap == null ? null : new BitmapDrawable(bitmap);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			// This is the drawable's own bitmap, not a copy.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// A drawable with no intrinsic size (-1) gets a 1x1 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
				Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/** Draws the bitmap scaled to fit and centred in the rect. */
	public static void draw(Canvas canvas, Bitmap bitmap, Rect rect) {
		drawFit(canvas, bitmap, rect, 0, false);
	}

	/** As draw, turned by degrees (90, 180, 270) about the centre. */
	public static void drawRotate(Canvas canvas, Bitmap bitmap, Rect rect, int degrees) {
		drawFit(canvas, bitmap, rect, degrees, false);
	}

	/** As draw, flipped left to right. */
	public static void drawMirror(Canvas canvas, Bitmap bitmap, Rect rect) {
		drawFit(canvas, bitmap, rect, 0, true);
	}

	/** As drawRotate, flipped left to right before the turn. */
	public static void drawRotateMirror(Canvas canvas, Bitmap bitmap, Rect rect, int degrees) {
		drawFit(canvas, bitmap, rect, degrees, true);
	}

	private static void drawFit(Canvas canvas, Bitmap bitmap, Rect rect, int degrees, boolean mirror) {
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// a quarter turn swaps the sides that have to fit
		boolean turned = (degrees / 90) % 2 != 0;
		float scale = Math.min((float) rect.width() / (turned ? height : width),
				(float) rect.height() / (turned ? width : height));
		Matrix matrix = new Matrix();
		// The centre is moved to the origin so that the mirror, turn and scale all act about it.
		// Each later step is applied after the one before it.
		matrix.setTranslate(-width / 2.0f, -height / 2.0f);
		if (mirror) {
			matrix.postScale(-1, 1);
		}
		matrix.postRotate(degrees);
		matrix.postScale(scale, scale);
		matrix.postTranslate(rect.exactCenterX(), rect.exactCenterY());
		canvas.drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
	}

	/** Writes the bitmap to path as JPEG or PNG, making the folders it needs. */
	public static boolean saveBitmap2file(Bitmap bitmap, Bitmap.CompressFormat format, int quality, String path) {
		if (bitmap == null || bitmap.isRecycled()) {
			return false;
		}
		File file = new File(path);
		// A bare file name has no parent folder.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG ignores quality.
			return bitmap.compress(format, quality, out);
		} catch (IOException e) {
			Log.w(TAG, "saveBitmap2file(), " + e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
