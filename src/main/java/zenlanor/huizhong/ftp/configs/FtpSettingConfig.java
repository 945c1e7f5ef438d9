/*
 * Keeps a process-wide singleton over the "zenlanor.huizhong.ftp" preferences file and caches the
 * FTP file path and the connect flag in static fields. initPreferences must be called first,
 * because getFtpConfig returns null until then. The setters update the cache and write to the file
 * only when the value changes.
 */
package zenlanor.huizhong.ftp.configs;

import android.content.Context;

import zenlanor.huizhong.FileBrowser.FileBrowserUtils;

public class FtpSettingConfig extends FtpDefaultConfig
{
	public final static String 		PREFS_NAME = "zenlanor.huizhong.ftp";
	private static FtpSettingConfig mFtpConfig = null;	
	
	// key
	public final static String 		KEY_FILE_PATH = "FilePath";
	public final static String 		KEY_CONNECT = "FtpConnect";
		
	private static String 	mFilePath = null;
	private static boolean 	mFtpConnect = false;
	

	public static void initPreferences(Context context)
	{
		if (mFtpConfig == null)
		{
			mFtpConfig = new FtpSettingConfig();
			mFtpConfig.initPrefer(context, PREFS_NAME);
			
			// A path never saved falls back to the result of
			// FileBrowserUtils.noPathToCreateDir(FTP_PATH).
			mFilePath = mFtpConfig.getSharedPrefString(KEY_FILE_PATH, FileBrowserUtils.noPathToCreateDir(FileBrowserUtils.FTP_PATH));
			mFtpConnect = mFtpConfig.getSharedPrefBoolean(KEY_CONNECT);
		}
	}

	public static FtpSettingConfig getFtpConfig()
	{
		return mFtpConfig;
	}
	
	public String getFilePath()
	{
		return mFilePath;
	}
	
	public boolean getFtpConnected()
	{
		return mFtpConnect;
	}
	
	public void setFilePath(String value)
	{
		// Null is ignored and an equal path skips the write, so only a real change reaches the
		// file.
		if (value != null && !value.equals(mFilePath))
		{
			mFilePath = value;
			setSharedPref(KEY_FILE_PATH, mFilePath);
		}
	}
	
	public void setFtpConnected(boolean value)
	{
		if (value != mFtpConnect)
		{
			mFtpConnect = value;
			setSharedPref(KEY_CONNECT, mFtpConnect);
		}
	}
}
