/*
 * Builds the home-screen widget's layout and wires each button to a PendingIntent: book history,
 * an image slideshow, the FTP server, the FTP client, an external backup app and the calendar. The
 * system calls onUpdate, which goes through defaultAppWidget into linkButtons and then pushUpdate.
 * FTP settings are loaded in onEnabled, and linkButtons loads them again if absent, because the
 * FTP client button depends on the stored connection state.
 */
package zenlanor.huizhong.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.RemoteViews;

import zenlanor.huizhong.CalendarExpress.CalendarExpress;
import zenlanor.huizhong.FileBrowser.R;
import zenlanor.huizhong.bookreader.BookHistoryActivity;
import zenlanor.huizhong.ftp.FtpBrowserActivity;
import zenlanor.huizhong.ftp.FtpLoginActivity;
import zenlanor.huizhong.ftp.FtpServerActivity;
import zenlanor.huizhong.ftp.configs.FtpSettingConfig;

/**
 * App AppWidgetProvider
 */
public class AppAppWidgetProvider extends AppWidgetProvider {
	public static final String TAG = "AppAppWidgetProvider";
    public static final String CMDAPPWIDGETUPDATE = "appwidgetupdate";
    private static AppAppWidgetProvider sInstance; 
    
    /**
     * Lazily created shared instance; synchronized so concurrent first calls get one object.
     */
    public static synchronized AppAppWidgetProvider getInstance() {   
        if (sInstance == null) {
            sInstance = new AppAppWidgetProvider();   
        }   
        return sInstance;
    }
    
    /**
     * Runs when the first widget of this provider is placed, so later updates can read the FTP
     * config.
     */
    public void onEnabled (Context context) {
    	super.onEnabled(context);
    	//init ftp setting
    	FtpSettingConfig.initPreferences(context);
    }
    
    /**
     * Rebuilds every listed widget from scratch, so the state-dependent FTP client target is
     * refreshed on each update.
     */
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    	defaultAppWidget(context, appWidgetIds);
    }
    
    /**
     * Initialize given widgets to default state with the app launch buttons.
     */
    public void defaultAppWidget(Context context, int[] appWidgetIds) {
        context.getResources();
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_appwidget);
        
        linkButtons(context, views);
        pushUpdate(context, appWidgetIds, views);
    }
    
    /**
     * Update all active widget instances by pushing changes
     */
    private void pushUpdate(Context context, int[] appWidgetIds, RemoteViews views) {
        // Update specific list of appWidgetIds if given, otherwise default to all
        final AppWidgetManager gm = AppWidgetManager.getInstance(context);
        // A null array means all instances: the ComponentName of this provider class addresses
        // every widget it owns.
        if (appWidgetIds != null) {
            gm.updateAppWidget(appWidgetIds, views);
        } else {
            gm.updateAppWidget(new ComponentName(context, this.getClass()), views);
        }
    }

    /**
     * Link up the widget buttons to their activities using PendingIntents.
     */
    private void linkButtons(Context context, RemoteViews views) {
    	// Every button uses request code 0 and no flags; the PendingIntents stay distinct because
    	// their intents differ in target class or data.
    	PendingIntent pendingIntent = null;
        
        //For ebook
    	Intent ebook_intent = new Intent(context, BookHistoryActivity.class);
    	ebook_intent.setAction(Intent.ACTION_VIEW);
    	pendingIntent = PendingIntent.getActivity(context, 0 /* no requestCode */, ebook_intent, 0 /* no flags */);
        views.setOnClickPendingIntent(R.id.id_app_ebook, pendingIntent);
        
        //For Media
        Intent media_intent = new Intent(Intent.ACTION_VIEW, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Asks the viewer for the external images collection to run a slideshow, in its own task,
        // dropping activities stacked above an existing instance.
        media_intent.putExtra("slideshow", true);
        media_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        pendingIntent = PendingIntent.getActivity(context, 0 /* no requestCode */, media_intent, 0 /* no flags */);
        views.setOnClickPendingIntent(R.id.id_app_media, pendingIntent);
        
        //For ftpserver
        Intent ftpserver_intent = new Intent(context, FtpServerActivity.class);
        ftpserver_intent.setAction(Intent.ACTION_VIEW);
        pendingIntent = PendingIntent.getActivity(context, 0 /* no requestCode */, ftpserver_intent, 0 /* no flags */);
        views.setOnClickPendingIntent(R.id.id_app_ftpserver, pendingIntent);
        
        //For ftpclient
        Intent ftpclient_intent = new Intent();
        ftpclient_intent.setAction(Intent.ACTION_VIEW);
        // If the FTP config is not loaded yet in this process, load it so the connection check
        // below has an object to read.
        if (FtpSettingConfig.getFtpConfig() == null) {
        	FtpSettingConfig.initPreferences(context);
        }
        boolean bFtpLogined = FtpSettingConfig.getFtpConfig().getFtpConnected();
        // Chosen when the widget is built: a connected session opens the browser, otherwise the
        // login screen; it changes only on the next update.
        if (bFtpLogined) {
        	ftpclient_intent.setClass(context, FtpBrowserActivity.class);
        }
        else {
        	ftpclient_intent.setClass(context, FtpLoginActivity.class);
        }
        
        pendingIntent = PendingIntent.getActivity(context, 0 /* no requestCode */, ftpclient_intent, 0 /* no flags */);
        views.setOnClickPendingIntent(R.id.id_app_ftpclient, pendingIntent);
        
        PackageManager packageManager = context.getPackageManager();
        
        Intent backup_intent = new Intent();
        ComponentName backup_comp = new ComponentName("com.hchina.backup", "com.hchina.backup.BackupActivity");
        backup_intent.setComponent(backup_comp);
        
        //For backup: open the app if installed, otherwise its market page
        if (packageManager.queryIntentActivities(backup_intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0){
        	pendingIntent = PendingIntent.getActivity(context, 0 /* no requestCode */, backup_intent, 0 /* no flags */);
        	views.setOnClickPendingIntent(R.id.id_app_backup, pendingIntent);
        }
        else {
        	Uri uri = Uri.parse("market://details?id=com.hchina.backup");
    		Intent market_intent = new Intent(Intent.ACTION_VIEW, uri);
    		
    		pendingIntent = PendingIntent.getActivity(context, 0 /* no requestCode */, market_intent, 0 /* no flags */);
        	views.setOnClickPendingIntent(R.id.id_app_backup, pendingIntent);
        }
        
        //For schedule
        Intent calendar_intent = new Intent(context, CalendarExpress.class);
        calendar_intent.setAction(Intent.ACTION_VIEW);
        pendingIntent = PendingIntent.getActivity(context, 0 /* no requestCode */, calendar_intent, 0 /* no flags */);
        views.setOnClickPendingIntent(R.id.id_app_calendar, pendingIntent);
    }
}
