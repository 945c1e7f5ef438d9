package zenlanor.huizhong.mediaplayer;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Media player Config: the colour indexes of the player screen, in their own file.
 */
public class MediaSettingConfig {
    /**
     * initPreferences must run before the other methods, because until then this is null.
     */
    private static SharedPreferences mPrefs = null;
    
    public static void initPreferences(Context context, String prefName) {
        mPrefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }
    
    public static int getSharedPrefInt(String key, int defaultvalue) {
        return mPrefs.getInt(key, defaultvalue);
    }
    
    public static void setSharedPref(String key, int value) {
        SharedPreferences.Editor ed = mPrefs.edit();
        ed.putInt(key, value);
        // commit writes to storage before it returns.
        ed.commit();
    }
}
