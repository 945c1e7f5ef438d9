/*
 * Static wrapper around one SharedPreferences file shared by every subclass. initPrefer opens the
 * file once, and the getters and setters then read or write single keys, with each setter
 * committing straight away.
 */
package zenlanor.huizhong.configs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class DefaultConfig {
	protected static Context mContext = null;
	protected static SharedPreferences mPrefs = null;
	/**
	 * Only the first call takes effect: later calls with another context or name are ignored, so
	 * the name given first is used for the rest of the process. Every other method here
	 * dereferences mPrefs, so this must have run first.
	 */
	protected static void initPrefer(Context context, String name){
		if(mPrefs == null){
			mContext = context;
			//sharedPref namespace of the preferences 
			mPrefs = context.getSharedPreferences(name, 0);
		}
	}
	/**
	 * Each call returns a fresh Editor; changes made on it are lost unless commit or apply is
	 * called on that same Editor.
	 */
	protected static Editor getEditor(){
		return mPrefs.edit();
	}
	protected static boolean getSharedPrefBoolean(String key){
		return mPrefs.getBoolean(key, false);
	}
	protected static int getSharedPrefInt(String key){
		return mPrefs.getInt(key, 0);
	}
	protected static int getSharedPrefInt(String key, int defaultvalue){
		return mPrefs.getInt(key, defaultvalue);
	}
	protected static long getSharedPrefLong(String key){
		return mPrefs.getLong(key, 0);
	}
	protected static String getSharedPrefString(String key, String defaultvalue){
		return mPrefs.getString(key, defaultvalue);
	}
	/**
	 * Each setter commits on its own Editor, which writes synchronously. Setting several keys
	 * therefore costs one disk write per key.
	 */
	protected static void setSharedPref(String key, boolean value){
		Editor ed = getEditor();
		ed.putBoolean(key, value);
		ed.commit();
	}
	protected static void setSharedPref(String key, int value){
		Editor ed = getEditor();
		ed.putInt(key, value);
		ed.commit();
	}
	protected static void setSharedPref(String key, long value){
		Editor ed = getEditor();
		ed.putLong(key, value);
		ed.commit();
	}
	protected static void setSharedPref(String key, String value){
		Editor ed = getEditor();
		ed.putString(key, value);
		ed.commit();
	}
}
