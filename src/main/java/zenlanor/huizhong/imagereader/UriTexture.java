package zenlanor.huizhong.imagereader;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;

/**
 * Loads a picture named by a content:// or file:// URI.
 */
public class UriTexture {

	/**
	 * The picture sampled down by powers of two until it fits in maxResX x maxResY; null when it
	 * cannot be decoded. cacheId and connectionManager are not used.
	 */
	public static Bitmap createFromUri(Context context, String uri, int maxResX, int maxResY,
			long cacheId, Object connectionManager) throws IOException, URISyntaxException {
		ContentResolver resolver = context.getContentResolver();
		Uri contentUri = Uri.parse(uri);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The stream is opened twice because the bounds pass consumes it.
		InputStream in = resolver.openInputStream(contentUri);
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// Each halving applies to both sides. For example, 3000x2000 into 1024x768 gives sample 4
		// (750x500). The limits must be above 0.
		while (options.outWidth / sample > maxResX || options.outHeight / sample > maxResY) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		in = resolver.openInputStream(contentUri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
