/*
 * Reads and writes rows of the bookhistory_db table, each a file path plus a long time value, as
 * book_History objects or as a raw Cursor. Every method first asks getSqlistDB for the shared
 * database. If MySQLiteHelper was not initialised or could not open it, the method quietly does
 * nothing or returns null or 0. Rows are read by the column positions in sqlite_table, so those
 * positions must match the column order of the CREATE TABLE statement that SELECT * follows.
 * deleteInvalid pairs with getCursorData to prune entries whose files no longer exist.
 */
package zenlanor.huizhong.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class sqlite_book_history
{
	public static class book_History
	{
		/**
		 * Row id from the _id column; save leaves it out and lets SQLite assign _id.
		 */
		public int mId; 
		
		public String mName;	
		
		/**
		 * Stored in the interval_time column.
		 */
		public long mDate;
	}

	/**
	 * Save book to database
	 * @param book instance of book object
	 */
	public void save(book_History book)
	{					
		SQLiteDatabase db = getSqlistDB();
		
		if (db != null)
		{		
			ContentValues values = new ContentValues();
			values.put("name", book.mName);		
			// Passed as text, but the column's declared type gives it numeric affinity in SQLite,
			// so it is stored as an integer that getLong reads back.
			values.put("interval_time", String.valueOf(book.mDate));
			// No check for an existing row with this name, so repeated saves of one path add
			// duplicate rows.
			db.insert("bookhistory_db", null, values);
		}
	}
	
	/**
	 * Find a book from database
	 * @param id The index of table
	 * @return book An instance of book, or NULL
	 */
	public book_History find(Integer id)
	{
		SQLiteDatabase db = getSqlistDB();
		book_History book = null;
		
		if (db != null)
		{
			book = new book_History();
			String sql = "SELECT * FROM bookhistory_db WHERE _id=?";
			// A null id becomes the string "null" and matches no row.
			String[] selectionArgs = {""+id};
			Cursor cursor = db.rawQuery(sql,selectionArgs);
			if (cursor == null)
			{
				book = null;
			}
			else if (cursor.getCount() == 0 || !cursor.moveToFirst()) 
			{
				// An empty result closes the cursor and returns null, just as a missing database
				// does.
				cursor.close();
				book = null;
			}
			else
			{
				// Only the first matching row is read.
				book.mId = cursor.getInt(sqlite_table.BOOK_INDEX_ID);
				book.mName = cursor.getString(sqlite_table.BOOK_INDEX_NAME);
				book.mDate = cursor.getLong(sqlite_table.BOOK_INDEX_DATETIME);			
			    cursor.close();
			}
		}
		return book;		
	}
	
	/**
	 * Find a book from database
	 * @param pathname The path name of the book
	 * @return book An instance of book, or NULL
	 */
	public book_History find(String pathname)
	{
		SQLiteDatabase db = getSqlistDB();
		book_History book = null;
		
		if (db != null)
		{
			book = new book_History();
			String sql = "SELECT * FROM bookhistory_db WHERE name=?";
			String[] selectionArgs = {pathname};
			Cursor cursor = db.rawQuery(sql,selectionArgs);
			if (cursor == null)
			{
				book = null;
			}
			else if (cursor.getCount() == 0 || !cursor.moveToFirst()) 
			{
				cursor.close();
				book = null;
			}
			else
			{
				// When several rows share the path, whichever row the query yields first is
				// returned.
				book.mId = cursor.getInt(sqlite_table.BOOK_INDEX_ID);
				book.mName = cursor.getString(sqlite_table.BOOK_INDEX_NAME);
				book.mDate = cursor.getLong(sqlite_table.BOOK_INDEX_DATETIME);			
			    cursor.close();
			}
		}
		return book;		
	}
	
	/**
	 * Update a book to database
	 * @param book instance of Book object.
	 */
	public void update(book_History book)
	{			
		SQLiteDatabase db = getSqlistDB();
		if (db != null)
		{
			ContentValues values = new ContentValues();
			values.put("name", book.mName);
			values.put("interval_time", String.valueOf(book.mDate));
			// Every column but _id is overwritten for the row with this id; if no row has that id,
			// nothing changes.
			db.update("bookhistory_db", values, "_id="+book.mId, null);
		}
	}
	
	/**
	 * Delete a book from database
	 * @param id index of table.
	 */
	public void delete(Integer id)
	{					
		SQLiteDatabase db = getSqlistDB();
		if (db != null)
		{
			String sql = "DELETE FROM bookhistory_db WHERE _id=?";
			Object[] bindArgs = {""+id};
			db.execSQL(sql, bindArgs);
		}
	}
	
	/**
	 * Walks the caller's cursor and deletes each row whose name is not an existing regular file.
	 * Returns true if any row was deleted or the cursor is empty, and false for a null cursor or
	 * all-valid rows. For rows (1, an existing file) and (2, a missing path), only id 2 is deleted
	 * and the result is true. The cursor is left open for the caller to close.
	 */
	public boolean deleteInvalid(Cursor cursor)
	{
		boolean ret = false;
		
		if (cursor == null)
		{
			ret = false;
		}
		else if (cursor.getCount() == 0)
		{
			ret = true;
		}
			
		else
		{
			ret = false;
			cursor.moveToFirst();
			do
			{
				book_History book = new book_History();
				book.mId = cursor.getInt(sqlite_table.BOOK_INDEX_ID);
				book.mName = cursor.getString(sqlite_table.BOOK_INDEX_NAME);

				File file = new File(book.mName);
				if (file == null || !file.exists() || !file.isFile())
				{
					// Each row is deleted through a separate statement while the cursor is still
					// being read.
					delete(book.mId);
					if (!ret)
						ret = true;
				}
				
			} while (cursor.moveToNext());
		}
		
		return ret;
	}
	
	public void deleteAll()
	{
		SQLiteDatabase db = getSqlistDB();
		if (db != null)
		{
			String sql = "DELETE FROM bookhistory_db";
			// Removes every row; SQLite's AUTOINCREMENT keeps the highest id used, so new rows
			// still get larger ids.
			db.execSQL(sql,new Object[]{});
		}
	}

	/**
	 * Get count of the recode on table
	 * @return count of the recode.
	 */
	public long getCount()
	{
		SQLiteDatabase db = getSqlistDB();
		long count;
		if (db == null)
		{
			count = 0;
		}
		else
		{
			String sql = "SELECT count(*) FROM bookhistory_db";			
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor == null)
			{
				count = 0;
			}
			else
			{
				// count(*) always yields exactly one row, so moveToFirst has a row to land on.
				cursor.moveToFirst();
				count = cursor.getLong(0);				
				cursor.close();
			}
		}
		return count;
	}
	
	/**
	 * Get an array list of the data.
	 * @return list of the data, or NULL if there is no database
	 */
	public List<book_History> getArrayData()
	{
		SQLiteDatabase db = getSqlistDB();
		List<book_History> list = null;
				
		if (db != null)
		{
			String sql = "SELECT * FROM bookhistory_db";			
			Cursor cursor = db.rawQuery(sql, null);			
			
			List<book_History> lists = new ArrayList<book_History>();
			
			if (cursor != null) 
			{
				if (cursor.getCount() != 0)
				{
					cursor.moveToFirst();
					
					do
					{
						book_History book = new book_History();
						book.mId = cursor.getInt(sqlite_table.BOOK_INDEX_ID);
						book.mName = cursor.getString(sqlite_table.BOOK_INDEX_NAME);
						book.mDate = cursor.getLong(sqlite_table.BOOK_INDEX_DATETIME);
						lists.add(book);
						
					} while (cursor.moveToNext());
				}
				
				cursor.close();
			}
			
			// An empty table gives an empty list; null only means there was no database.
			list = lists;
		}
		
		return list;
	}
	
	public Cursor getCursorData()
    {
		Cursor cursor = null;
		
		SQLiteDatabase db = getSqlistDB();
		
		if (db != null)
		{
			String sql = "SELECT * FROM bookhistory_db";
			// The caller owns this cursor and must close it.
			cursor = db.rawQuery(sql, null);	
		}
		
    	return cursor;
    }
	
	private SQLiteDatabase getSqlistDB()
	{
		// getDatabase can also return null, so a non-null helper does not guarantee a database.
		return MySQLiteHelper.getInstance() == null? null : MySQLiteHelper.getInstance().getDatabase();
	}
}
