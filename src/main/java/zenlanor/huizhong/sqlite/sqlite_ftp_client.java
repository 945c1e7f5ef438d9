/*
 * Stores, reads, updates and deletes FTP connection records in one SQLite table, mapping each row
 * to and from the nested ftp_Client holder. Every method first gets the database through
 * getSqlistDB, which goes through the MySQLiteHelper singleton. When that yields null, each method
 * returns a fallback (-1, null, 0 or nothing) instead of throwing. Reads use SELECT * and take
 * columns by position through the FTP_INDEX_* constants in sqlite_table, so they depend on that
 * table's column order.
 */
package zenlanor.huizhong.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class sqlite_ftp_client {
	/**
	 * Holds one row. nId mirrors the _id key and is filled only when reading; port, type and
	 * auto_login are kept as the stored integers.
	 */
	public static class ftp_Client
	{
		public long nId;
		public String alias;
		public String host;
		public int port;
		public int type;
		public String name;
		public String password;
		public int auto_login;
	}
	
	//insert 
	public long save(ftp_Client client)
	{
		// -1 stands for "no database" here, and SQLiteDatabase.insert also returns -1 when the
		// insert fails, so callers can test a single value.
		long lRet = -1;
		SQLiteDatabase db = getSqlistDB();
		if ( db == null )
			return lRet;
		// nId is not put, so SQLite assigns _id through autoincrement; the row id returned by
		// insert is that new key.
		ContentValues values = new ContentValues();
		values.put( sqlite_table.FTP_ALIAS, client.alias );
        values.put( sqlite_table.FTP_HOST, client.host );
        values.put( sqlite_table.FTP_PORT, client.port );
        values.put( sqlite_table.FTP_TYPE, client.type );
        values.put( sqlite_table.FTP_NAME, client.name );
        values.put( sqlite_table.FTP_PASSWORD, client.password );
        values.put( sqlite_table.FTP_AUTO_LOGIN, client.auto_login );

		lRet = db.insert(sqlite_table.TABLE_NAME_FTP_CLIENT, null, values);
		return lRet;
	}
	
	//find
	public ftp_Client find(long id)
	{
		// ret is returned only when a row was read; every other path returns null, so callers must
		// check for null.
		ftp_Client ret = new ftp_Client();
		SQLiteDatabase db = getSqlistDB();
		if ( db == null )
			return null;
		// The id is bound as a string argument. Because _id is the primary key, at most one row
		// can match.
		Cursor cursor = db.rawQuery("SELECT * FROM "+sqlite_table.TABLE_NAME_FTP_CLIENT+ " WHERE _id=?", new String[]{id+""});
		if ( cursor == null )
		{
			return null;
		}
		else if ( cursor.getCount() != 0 )
		{
			if (cursor.moveToFirst())
			{
				// The positions come from sqlite_table; for example, index 3 is port because port
				// is the fourth column in the CREATE statement.
				ret.nId = cursor.getLong(sqlite_table.FTP_INDEX_ID);
				ret.alias = cursor.getString(sqlite_table.FTP_INDEX_ALIAS);
				ret.host = cursor.getString(sqlite_table.FTP_INDEX_HOST);
				ret.port = cursor.getInt(sqlite_table.FTP_INDEX_PORT);
				ret.type = cursor.getInt(sqlite_table.FTP_INDEX_TYPE);
				ret.name = cursor.getString(sqlite_table.FTP_INDEX_NAME);
				ret.password = cursor.getString(sqlite_table.FTP_INDEX_PWD);
				ret.auto_login = cursor.getInt(sqlite_table.FTP_INDEX_AUTO_LOGIN);
				// The cursor is closed on each of the three exit paths, after the values have been
				// copied out.
				cursor.close();
			}
			else
			{
				cursor.close();
				return null;
			}
		}
		else
		{
			cursor.close();
			return null;
		}	
		return ret;
	}
	
	//update
	public void update(ftp_Client client)
	{
		SQLiteDatabase db = getSqlistDB();
		if ( db == null )
			return;
        ContentValues values = new ContentValues();
        values.put( sqlite_table.FTP_ALIAS, client.alias );
        values.put( sqlite_table.FTP_HOST, client.host );
        values.put( sqlite_table.FTP_PORT, client.port );
        values.put( sqlite_table.FTP_TYPE, client.type );
        values.put( sqlite_table.FTP_NAME, client.name );
        values.put( sqlite_table.FTP_PASSWORD, client.password );
        values.put( sqlite_table.FTP_AUTO_LOGIN, client.auto_login );
        // The WHERE clause selects the row with id client.nId, and all seven columns are
        // overwritten. If no row has that id, nothing changes, and the affected-row count is
        // ignored.
        db.update(sqlite_table.TABLE_NAME_FTP_CLIENT, values, sqlite_table.FTP_ID + "=" + client.nId, null );
	}
	
	/**
	 * Removes at most one row, the one whose _id equals Id; if no row matches, the table is left
	 * unchanged.
	 */
	public void delete(Integer Id)
	{
		SQLiteDatabase db = getSqlistDB();
		if ( db == null )
			return;
		db.execSQL("DELETE FROM "+sqlite_table.TABLE_NAME_FTP_CLIENT+ " WHERE _id=?", new Object[]{Id+""});
	}
	
	public void deleteAll()
	{
		SQLiteDatabase db = getSqlistDB();
		if ( db == null )
			return;
		// Empties the table but keeps it. With AUTOINCREMENT, SQLite keeps the last used id, so
		// later inserts do not reuse old _id values.
		db.execSQL("DELETE FROM "+sqlite_table.TABLE_NAME_FTP_CLIENT, null);
	}
	
	public long getCount()
	{
		long count = 0;
		SQLiteDatabase db = getSqlistDB();
		if ( db == null )
			return count;
		Cursor cursor = db.rawQuery("SELECT count(*) FROM "+sqlite_table.TABLE_NAME_FTP_CLIENT, null);
		if ( cursor == null )
			return count;
		// count(*) always yields exactly one row, so the first row's column 0 holds the total.
		cursor.moveToFirst();
		count=cursor.getLong(0);
		cursor.close();
		return count;
	}
	
	public List<ftp_Client> getArrayData()
	{
		// Stays null only when there is no database; otherwise an empty table gives an empty list.
		List<ftp_Client> array = null;
		SQLiteDatabase db = getSqlistDB();
		if ( db == null )
			return array;
		Cursor cursor = db.rawQuery("SELECT * FROM "+sqlite_table.TABLE_NAME_FTP_CLIENT, null);
		array = new ArrayList<ftp_Client>();
		if ( cursor != null )
		{
			// A new cursor starts before the first row, so moveToNext visits each row once in
			// order.
			while (cursor.moveToNext())
			{
				ftp_Client client = new ftp_Client();
				client.nId = cursor.getLong(sqlite_table.FTP_INDEX_ID);
				client.alias = cursor.getString(sqlite_table.FTP_INDEX_ALIAS);
				client.host = cursor.getString(sqlite_table.FTP_INDEX_HOST);
				client.port = cursor.getInt(sqlite_table.FTP_INDEX_PORT);
				client.type = cursor.getInt(sqlite_table.FTP_INDEX_TYPE);
				client.name = cursor.getString(sqlite_table.FTP_INDEX_NAME);
				client.password = cursor.getString(sqlite_table.FTP_INDEX_PWD);
				client.auto_login = cursor.getInt(sqlite_table.FTP_INDEX_AUTO_LOGIN);
				array.add(client);
			}
			cursor.close();
		}
		return array;
	}
	
	/**
	 * The caller gets an open cursor and must close it; nothing here closes it.
	 */
	public Cursor getCursorData()
	{
		SQLiteDatabase db = getSqlistDB();
		if ( db == null )
			return null;
		Cursor cursor = db.rawQuery("SELECT * FROM "+sqlite_table.TABLE_NAME_FTP_CLIENT, null);
		return cursor;
	}
	
	private SQLiteDatabase getSqlistDB()
	{
		// getInstance is called twice; the null check covers a helper that has not been set up.
		return MySQLiteHelper.getInstance()==null?null:MySQLiteHelper.getInstance().getDatabase();
	}
}
