/*
 * Wraps Android SharedPreferences in static helpers for reading and writing single typed values.
 * One set of methods works on a store opened once by initPreferences and kept in a static field;
 * the other set takes a context and file name and opens that store on every call. Each setter puts
 * one key and commits at once.
 */
package zenlanor.huizhong.bookreader.configs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Book Config.
 */
public class BookConfig {
    /**
     * Null until initPreferences runs; every method without a context argument dereferences it, so
     * a call before setup throws NullPointerException.
     */
    private static SharedPreferences mPrefs = null;
    
    /**
     * Calling this again replaces the store that the key-only methods use.
     */
    public static void initPreferences(Context context, String prefName) {
        mPrefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }
    
    private static SharedPreferences.Editor getEditor() {
        return mPrefs.edit();
    }
    
    private static SharedPreferences.Editor getEditor(Context context, String prefName) {
        SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return prefs.edit();
    }
    
    /**
     * Missing keys read as false, 0 or the supplied default; a key stored with another type makes
     * the platform getter throw ClassCastException.
     */
    public static boolean getSharedPrefBoolean(String key) {
        return mPrefs.getBoolean(key, false);
    }
    
    public static int getSharedPrefInt(String key) {
        return mPrefs.getInt(key, 0);
    }
    
    public static int getSharedPrefInt(String key, int defaultvalue) {
        return mPrefs.getInt(key, defaultvalue);
    }
    
    public static long getSharedPrefLong(String key) {
        return mPrefs.getLong(key, 0);
    }
    
    public static String getSharedPrefString(String key, String defaultvalue) {
        return mPrefs.getString(key, defaultvalue);
    }
    
    /**
     * These open the named store afresh and neither touch nor need the static one.
     */
    public static boolean getSharedPrefBoolean(Context context, String prefName, String key) {
        SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, false);
    }
    
    public static int getSharedPrefInt(Context context, String prefName, String key) {
        SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return prefs.getInt(key, 0);
    }
    
    public static int getSharedPrefInt(Context context, String prefName, String key, int defaultvalue) {
        SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return prefs.getInt(key, defaultvalue);
    }
    
    public static long getSharedPrefLong(Context context, String prefName, String key) {
        SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return prefs.getLong(key, 0);
    }
    
    public static String getSharedPrefString(Context context, String prefName, String key, String defaultvalue) {
        SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return prefs.getString(key, defaultvalue);
    }
    
    /**
     * commit writes to disk before returning; its success result is dropped, so a failed write
     * goes unreported.
     */
    public static void setSharedPref(String key, boolean value) {
        SharedPreferences.Editor ed = getEditor();
        ed.putBoolean(key, value);
        ed.commit();
    }
    
    public static void setSharedPref(String key, int value) {
        SharedPreferences.Editor ed = getEditor();
        ed.putInt(key, value);
        ed.commit();
    }
    
    public static void setSharedPref(String key, long value) {
        SharedPreferences.Editor ed = getEditor();
        ed.putLong(key, value);
        ed.commit();
    }
    
    public static void setSharedPref(String key, String value) {
        SharedPreferences.Editor ed = getEditor();
        ed.putString(key, value);
        ed.commit();
    }
    
    /**
     * The context variants are protected, so only this package and subclasses can write to other
     * named stores this way.
     */
    protected static void setSharedPref(Context context, String prefName, String key, boolean value) {
        SharedPreferences.Editor ed = getEditor(context, prefName);
        ed.putBoolean(key, value);
        ed.commit();
    }
    
    protected static void setSharedPref(Context context, String prefName, String key, int value) {
        SharedPreferences.Editor ed = getEditor(context, prefName);
        ed.putInt(key, value);
        ed.commit();
    }
    
    protected static void setSharedPref(Context context, String prefName, String key, long value) {
        SharedPreferences.Editor ed = getEditor(context, prefName);
        ed.putLong(key, value);
        ed.commit();
    }
    
    protected static void setSharedPref(Context context, String prefName, String key, String value) {
        SharedPreferences.Editor ed = getEditor(context, prefName);
        ed.putString(key, value);
        ed.commit();
    }
    
}
