/*
 * Gathers table names, CREATE TABLE statements, column names and zero-based column positions for
 * the app's SQLite tables: FTP clients, a name/password table, book history and bookmarks. Every
 * CREATE statement uses IF NOT EXISTS, so running it against an existing database leaves the
 * stored rows intact. The *_INDEX_* constants are read against SELECT * results, so each must stay
 * in step with the column order in its CREATE string.
 */
package zenlanor.huizhong.sqlite;

public class sqlite_table {
	//Table FTP Client
	public static final String TABLE_NAME_FTP_CLIENT = "ftpclient_db";
	/**
	 * _id is assigned by autoincrement. port defaults to 21, and type and auto_login default to 0,
	 * but only when an insert omits them; sqlite_ftp_client.save always supplies all seven
	 * columns.
	 */
	public static final String CREATE_TABLE_NAME_FTP_CLIENT = "CREATE TABLE IF NOT EXISTS "+ sqlite_table.TABLE_NAME_FTP_CLIENT+"(_id integer primary key autoincrement," +
			"alias varchar(200)," +
			"host varchar(200)," +
			"port INTEGER DEFAULT 21," +
			"type INTEGER DEFAULT 0," +
			"name varchar(200)," +
			"password varchar(200)," +
			"auto_login INTEGER DEFAULT 0" +
            ")";
	/**
	 * These names are used as ContentValues keys and in WHERE clauses, so they must match the
	 * column names in the CREATE string exactly.
	 */
	public static final String FTP_ID = "_id";
	public static final String FTP_ALIAS = "alias";
	public static final String FTP_HOST = "host";
	public static final String FTP_PORT = "port";
	public static final String FTP_TYPE = "type";
	public static final String FTP_NAME = "name";
	public static final String FTP_PASSWORD = "password";
	public static final String FTP_AUTO_LOGIN = "auto_login";
	
	/**
	 * These follow the CREATE order _id, alias, host, port, type, name, password, auto_login,
	 * giving port 3 and password 6. Adding or moving a column in the CREATE string shifts these
	 * positions.
	 */
	public static final int FTP_INDEX_ID = 0;
	public static final int FTP_INDEX_ALIAS = 1;
	public static final int FTP_INDEX_HOST = 2;
	public static final int FTP_INDEX_PORT = 3;
	public static final int FTP_INDEX_TYPE = 4;
	public static final int FTP_INDEX_NAME = 5;
	public static final int FTP_INDEX_PWD = 6;
	public static final int FTP_INDEX_AUTO_LOGIN = 7;

	///////////////CREATE THE TABLE FOR DATABASE AND TABLE NAME/////////
	public static final String SQL_TABLE_NAME = "hchina_db";
	/**
	 * remember_password and auto_login are INTEGER columns that default to 0 when an insert leaves
	 * them out.
	 */
	public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+SQL_TABLE_NAME+"(_id integer primary key autoincrement,name varchar(200),password varchar(200),remember_password INTEGER DEFAULT 0,auto_login INTEGER DEFAULT 0)";
	
	public static final String HCHINA_ID = "_id";
	public static final String HCHINA_NAME = "name";
	public static final String HCHINA_PASSWORD = "password";
	public static final String HCHINA_REMEMBER_PASSWORD = "remember_password";
	public static final String HCHINA_AUTO_LOGIN = "auto_login";
	
	//BOOKHISTORY
	public static final String TABLE_BOOK_HISTORY = "bookhistory_db";
    /**
     * interval_time is NOT NULL, so every insert into this table must supply it or SQLite rejects
     * the row.
     */
    public static final String CREATE_TABLE_BOOK_HISTORY = "CREATE TABLE IF NOT EXISTS "+
    		sqlite_table.TABLE_BOOK_HISTORY+"(_id integer primary key autoincrement," +
    				"name varchar(400)," +
    				"interval_time number not null" +
    				")";
    
	public static final String BOOK_HISTORY_ID = "_id";
	public static final String BOOK_HISTORY_NAME = "name";
	public static final String BOOK_HISTORY_DATETIME = "datetime";
	public static final String BOOK_HISTORY_INTERVAL_TIME = "interval_time";
	
	public static final String BOOK_HISTORY_FONT_SIZE = "font_size";
	public static final String BOOK_HISTORY_FONT_COLOR = "font_color";
	public static final String BOOK_HISTORY_BACK_COLOR = "back_color";
	public static final String BOOK_HISTORY_LINE_SPACE = "line_space";
	public static final String BOOK_HISTORY_AUTO_SCROLL = "auto_scroll";
	
	
	public static final int BOOK_INDEX_ID = 0;
    public static final int BOOK_INDEX_NAME = 1;
    public static final int BOOK_INDEX_DATETIME = 2;
    
    
    //BOOKMARK
	public static final String TABLE_BOOKMARK = "bookmark_db";
	/**
	 * datetime is NOT NULL, so each bookmark insert must give it. The column is declared "number",
	 * which SQLite treats as NUMERIC affinity.
	 */
	public static final String CREATE_TABLE_BOOKMARK = "CREATE TABLE IF NOT EXISTS "+
    		sqlite_table.TABLE_BOOKMARK+"(_id integer primary key autoincrement," +
    				"name varchar(400)," +
    				"datetime number not null" +
    				")";
	public static final String BOOKMARK_ID = "_id";
	public static final String BOOKMARK_NAME = "name";
	public static final String BOOKMARK_DATETIME = "datetime";
	
	
	/**
	 * These follow the CREATE order _id, name, datetime of the bookmark table.
	 */
	public static final int BOOKMARK_INDEX_ID = 0;
	public static final int BOOKMARK_INDEX_NAME = 1;
	public static final int BOOKMARK_INDEX_DATETIME = 2;
}
