/*
 * Holds the image viewer's settings (effect, background and font colour indexes, quality and store
 * path) in static fields that every caller shares. initPreferences opens the preferences file
 * under the caller's key, then loads each field through inherited helpers. Until it runs, the
 * getters return the field initialisers. Each setter updates its field and writes it back only
 * when the value actually changes.
 */
package zenlanor.huizhong.imagereader.configs;

import android.content.Context;

import zenlanor.huizhong.FileBrowser.FileBrowserUtils;
import zenlanor.huizhong.configs.DefaultConfig;

public class ImageConfig extends DefaultConfig implements ImageUtils.ImageDef{
	private static int mEffect     = 0;
	private static int mColorBkg   = 0;
	private static int mColorFont  = 1;
	private static int mQuality    = 50;
	private static String mStorePath  = null;
	public static void initPreferences(Context context, String key)
	{
		// The preferences object is opened only on the first call. A later call with another key
		// keeps the first file but still re-reads every field from it.
		if(mPrefs == null)
			mPrefs = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		
		mEffect    = getSharedPrefInt(KEY_EFFECT, 0);
		mColorBkg  = getSharedPrefInt(KEY_BKGCOLOR, 0);
		mColorFont = getSharedPrefInt(KEY_FONTCOLOR, 1);
		mQuality   = getSharedPrefInt(KEY_QUALITY,50);
		// With no saved path, the store path falls back to FileBrowserUtils.IMAGES_PATH.
		mStorePath = getSharedPrefString(KEY_STORE_PATH, FileBrowserUtils.IMAGES_PATH);
	}
	
	public static int getEffect()
	{
		return mEffect;
	}
	
	public static int getFontColor()
	{
		return mColorFont;
	}
	
	public static int getBackgroundColor()
	{
		return mColorBkg;
	}
	
	public static int getQuality()
	{
		return mQuality;
	}
	
	public static String getStorePath()
	{
		return mStorePath;
	}
	
	public static void setEffect(int value)
	{
		if(mEffect != value)
		{
			mEffect = value;
			setSharedPref(KEY_EFFECT, mEffect);
		}
	}
	
	public static void setFontColor(int value)
	{
		if(mColorFont != value)
		{
			mColorFont = value;
			setSharedPref(KEY_FONTCOLOR, mColorFont);
		}
	}
	
	public static void setBackgroundColor(int value)
	{
		if(mColorBkg != value)
		{
			mColorBkg = value;
			setSharedPref(KEY_BKGCOLOR, mColorBkg);
		}
		
	}
	
	public static void setQuality(int value)
	{
		if(mQuality != value)
		{
			mQuality = value;
			setSharedPref(KEY_QUALITY, mQuality);
		}
		
	}
	
	public static void setStorePath(String value)
	{
		// A null path is ignored, so this setter cannot clear the saved path.
		if((value != null) && (!value.equals(mStorePath)))
		{
			mStorePath = value;
			setSharedPref(KEY_STORE_PATH, mStorePath);
		}
	}

}
