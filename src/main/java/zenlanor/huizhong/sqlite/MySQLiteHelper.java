/*
 * Opens, creates and shares one SQLite database file on external storage, holding four tables:
 * logins, FTP servers, book history and bookmarks. hasInstance runs initialize, which checks the
 * storage state. When storage is mounted, initialize builds the static helper and opens the file
 * through getDatabase. Other classes then reach the database through getInstance().getDatabase().
 * The open database is cached in a static field that both getDatabase and the onCreate callback
 * fill, and close clears both statics so the next hasInstance starts over. createTable runs on
 * every fresh open and relies on IF NOT EXISTS to leave existing tables untouched.
 */
package zenlanor.huizhong.sqlite;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.widget.Toast;

import zenlanor.huizhong.FileBrowser.R;

import java.io.File;
import java.io.IOException;

public class MySQLiteHelper extends SQLiteOpenHelper
{
	private static final boolean DBG = false;
	
	private static final String TAG = "MyOpenHelper";

	/**
	 * Read once when the class loads, so later changes to the storage path are not picked up.
	 */
	private static final String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
	
	/**
	 * An absolute path; getDatabase splits it at the last slash to find the directory it must
	 * create.
	 */
	private static final String DATABASE_NAME = sdcard + "/.HChina/hchina_sqlite.db";

	/**
	 * Raising this makes the framework call onUpgrade, which drops and recreates every table, but
	 * only when the database is opened through getReadableDatabase or getWritableDatabase.
	 */
	private static final int DATABASE_VERSION = 1;
	
	// Data provider instance
	private static MySQLiteHelper mInstance = null;
	
	// SQLite instance
	private static SQLiteDatabase mSqliteDb = null;
	
	public MySQLiteHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);		
	}
	
	private MySQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
	}
	
	@Override
	public synchronized SQLiteDatabase getReadableDatabase() 
	{
		// Only delegates; synchronized serialises callers on this helper.
		return super.getReadableDatabase();
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		if (db != null)
		{
			// Caches the database the framework just created, so getDatabase reuses it instead of
			// opening the file again.
			mSqliteDb = db;			
			createTable(db);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		// Drops all four tables; onDeleteTable then recreates them empty, so stored rows are lost.
		if (db != null)
			onDeleteTable(db);
	}

	public void onDeleteTable(SQLiteDatabase db)
	{
		if (db != null)
		{
			db.execSQL("DROP TABLE IF EXISTS hchina_db");
			
			db.execSQL("DROP TABLE IF EXISTS ftpclient_db");
			
			db.execSQL("DROP TABLE IF EXISTS bookhistory_db");
			
			db.execSQL("DROP TABLE IF EXISTS bookmark_db");
			
			// Recreates the dropped tables through onCreate, which also caches db in the static
			// field.
			onCreate(db);
		}		
	}
	
	/**
	 * Initialize the database
	 * @param context
	 */
	private static void initialize(Context context)
	{
		// Only the first successful call builds the helper; later calls do nothing until close
		// resets mInstance.
		if (mInstance == null)
		{
			// Removed storage and any other unmounted state each show their own toast and leave
			// mInstance null, so getInstance keeps returning null. Toast needs a Looper thread, so
			// call this from the UI thread.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED))
			{
				Toast.makeText(context, 
						context.getText(R.string.no_sdcard_database), 
						Toast.LENGTH_LONG).show();
			} 
			else if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				Toast.makeText(context, 
						context.getText(R.string.failed_sdcard_message), 
						Toast.LENGTH_LONG).show();
			}
			else
			{					
				// Initialize the singleton provider
				mInstance = new MySQLiteHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
				// Create the database
				mInstance.getDatabase();				
			}
		}
	}
	
	/**
	 * Exists database instance
	 * @param context Context
	 */
	public static final void hasInstance(Context context)
	{		
		// Returns nothing; callers learn the outcome from whether getInstance is then non-null.
		initialize(context);
	}
	
	/**
	 * If instance exists, get it, otherwise NULL
	 * @return mInstance
	 * @see mInstance
	 */
	public static final MySQLiteHelper getInstance()
	{
		return mInstance;
	}
	
	/**
	 * Get the sqlite database
	 * @return SQLiteDatabase
	 * @see SQLiteDatabase
	 */
	public SQLiteDatabase getDatabase()
	{
		if (mSqliteDb == null)
		{
			try
			{
				// For <sdcard>/.HChina/hchina_sqlite.db, the part before the last slash is
				// <sdcard>/.HChina, the directory created below.
				int position = DATABASE_NAME.lastIndexOf("/");
								
				String path = DATABASE_NAME.substring(0,position);
				
				File pathFile = new File(path);
				
				if (!pathFile.exists() || !pathFile.isDirectory())
				{
					pathFile.mkdirs();
				}
				
				File file = new File(DATABASE_NAME);
				
				if (!file.exists() || !file.isFile())
				{
					try
					{
						// If the file cannot be created, this returns null and leaves the cache
						// empty, so the next call tries again.
						if (!file.createNewFile())
							return null;
					} catch (IOException e)
					{
						e.printStackTrace();
						return null;
					}
					
				}
				
				// Opened directly by file rather than through SQLiteOpenHelper, so on this path
				// the version check and onUpgrade never run.
				mSqliteDb = SQLiteDatabase.openOrCreateDatabase(file, null);
				
				// Create all the tables in a database
				createTable(mSqliteDb);

			} 
			catch (SQLiteException sqle)
			{
				// Any failure yields null and an empty cache; callers treat null as no database.
				mSqliteDb = null;
			}	
			catch (Exception e)
			{
				mSqliteDb = null;
			}
		}
		return mSqliteDb;
	}
	
	/**
	 * Create the all tables
	 * @param db the instance of SQLiteDatabase
	 * @throws SQLException for table exception, will throw SQLiteException
	 * @see SQLiteDatabase
	 */
	public static void createTable(SQLiteDatabase db) throws SQLException
	{
		// Null is ignored, so callers can pass getDatabase's result without checking it.
		if (db != null)
		{
			// Table for hchina_db
			db.execSQL("CREATE TABLE IF NOT EXISTS hchina_db(" +
					"_id integer primary key autoincrement," + 
					"name varchar(200)," +
					"password varchar(200)," + 
					"remember_password INTEGER DEFAULT 0," +
					"auto_login INTEGER DEFAULT 0)");
			
			// Table for ftpclient_db
			db.execSQL("CREATE TABLE IF NOT EXISTS ftpclient_db(" +
					"_id integer primary key autoincrement," +
					"alias varchar(200)," +
					"host varchar(200)," +
					"port INTEGER DEFAULT 21," +
					"type INTEGER DEFAULT 0," + 
					"name varchar(200)," + 
					"password varchar(200)," +
					"auto_login INTEGER DEFAULT 0)");
			
			
			// Table for bookhistory_db
			db.execSQL("CREATE TABLE IF NOT EXISTS bookhistory_db(" +
					"_id integer primary key autoincrement," +
					"name varchar(400)," +
					"interval_time number not null)");
			
			// Table for bookmark_db
			db.execSQL("CREATE TABLE IF NOT EXISTS bookmark_db(" +
					"_id integer primary key autoincrement," +
					"name varchar(400)," +
					"datetime number not null)");			
		}
	}
	
	/**
	 * Close database
	 */
	@Override
	public void close()
	{
		if (mSqliteDb != null)
			mSqliteDb.close();
		// super.close only closes databases the helper itself opened; the directly opened one is
		// closed above.
		if (mInstance != null)
			super.close();
		
		// Resetting both statics means a later hasInstance builds a new helper and reopens the
		// file.
		mInstance = null;
		mSqliteDb = null;
	}
}
