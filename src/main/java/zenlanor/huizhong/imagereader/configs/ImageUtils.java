/*
 * Collects the image settings constants in ImageDef: the preference file name, the keys and the
 * folder-pick request code. ImageConfig and the settings activity implement ImageDef to use these
 * names unqualified. The file also offers two helpers: one recognises image files by their name
 * suffix, and one reads an image's size without decoding its pixels.
 */
package zenlanor.huizhong.imagereader.configs;

import android.content.Context;
import android.graphics.BitmapFactory;

import zenlanor.huizhong.FileBrowser.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ImageUtils {
	public static final int SET_BACKGROUND = 0;
	public interface ImageDef
	{
		String PREFS_NAME = "zenlanor.huizhong.Image";
		String KEY_EFFECT = "effect";
		String KEY_BKGCOLOR = "color_background";
		String KEY_FONTCOLOR = "color_font";
		String KEY_QUALITY = "quality";
		String KEY_STORE_PATH = "store_path";
		int DIALOG_NAME = 1;
	}
	public static boolean isImageFile(Context cxt, String fileName)
	{
		// The name is lowercased before each comparison, so matching ignores case only if the
		// resource suffixes are lowercase.
		return (fileName.toLowerCase().endsWith(cxt.getString(R.string.fjpeg)) || 
				fileName.toLowerCase().endsWith(cxt.getString(R.string.fjpg)) ||
				fileName.toLowerCase().endsWith(cxt.getString(R.string.fgif)) ||
				fileName.toLowerCase().endsWith(cxt.getString(R.string.fpng)) ||
				fileName.toLowerCase().endsWith(cxt.getString(R.string.fbmp)) || 
				fileName.toLowerCase().endsWith(cxt.getString(R.string.fico)));
	}
	public static String getDimension(String pathName)
	{
		String value = null;
		try {
			BitmapFactory.Options option = new BitmapFactory.Options();
			// With inJustDecodeBounds set, decodeStream fills only outWidth and outHeight and
			// builds no bitmap.
			option.inJustDecodeBounds = true;
			FileInputStream in = new FileInputStream(pathName);
			BitmapFactory.decodeStream(in, null, option);
			// Produces text such as "640 x 480".
			value = option.outWidth + " x " + option.outHeight;
			in.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Returns null when the file cannot be opened or the read fails.
		return value;
	}
}
