/*
 * Wraps one Android SharedPreferences file for subclasses. initPrefer opens the file once. The
 * getters read with fixed defaults, and each setter writes one key and commits at once. initPrefer
 * must run before any other method, since every one of them uses mPrefs.
 */
package zenlanor.huizhong.ftp.configs;

import android.content.Context;
import android.content.SharedPreferences;

public class FtpDefaultConfig  
{
	protected Context mContext = null;
	
	protected SharedPreferences mPrefs = null;
	
	protected void initPrefer(Context context, String name)
	{
		// Only the first call opens a file; later calls with another name or context are ignored,
		// so mContext keeps the first context.
		if ( mPrefs == null )
		{
			mContext = context;
			mPrefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		}
	}
	
	protected SharedPreferences.Editor getEditor()
	{
		SharedPreferences.Editor ed = mPrefs.edit();
		return ed;
	}
	
	protected boolean getSharedPrefBoolean(String key)
	{
		// A key never written reads as false, just as the int and long getters without a default
		// return 0.
		return mPrefs.getBoolean(key, false);
	}
	
	protected int getSharedPrefInt(String key)
	{
		return mPrefs.getInt(key, 0);
	}
	
	protected int getSharedPrefInt(String key, int defaultvalue)
	{
		return mPrefs.getInt(key, defaultvalue);
	}
	
	protected long getSharedPrefLong(String key)
	{
		return mPrefs.getLong(key, 0);
	}
	
	protected String getSharedPrefString(String key, String defaultvalue)
	{
		return mPrefs.getString(key, defaultvalue);
	}
	
	protected void setSharedPref(String key, boolean value)
	{				
		SharedPreferences.Editor ed = getEditor();
		ed.putBoolean(key, value);
		// commit writes synchronously on the calling thread before the setter returns, so a read
		// right after sees the new value.
		ed.commit();
	}
	
	protected void setSharedPref(String key, int value)
	{				
		SharedPreferences.Editor ed = getEditor();
		ed.putInt(key, value);
		ed.commit();
	}
	
	protected void setSharedPref(String key, long value)
	{				
		SharedPreferences.Editor ed = getEditor();
		ed.putLong(key, value);
		ed.commit();
	}
	
	protected void setSharedPref(String key, String value)
	{				
		SharedPreferences.Editor ed = getEditor();
		ed.putString(key, value);
		ed.commit();
	}
}
