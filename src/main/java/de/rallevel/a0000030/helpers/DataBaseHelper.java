/*
 * Creates and versions the SQLite database that stores feed entries in one table. Any change of
 * DATABASE_VERSION drops the table and creates it anew, so stored entries do not survive an
 * upgrade. allColumns gives the projection used to read rows.
 */
package de.rallevel.a0000030.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {

	public static final String TABLE_FEEDS = "feeds";
	/**
	 * Named "_id" because Android cursor adapters expect that name for the row key.
	 */
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_API_ITEM_ID = "item_id";
	public static final String COLUMN_FEED_ID = "feed_id"; // Fachliche ID des
															// Feeds
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_IMAGE = "image";
	public static final String COLUMN_IMAGE_WIDTH = "image_w";
	public static final String COLUMN_IMAGE_HEIGHT = "image_h";
	public static final String COLUMN_URL = "url";
	public static final String COLUMN_DATE = "date";
	public static final String COLUMN_PUBDATE = "pubdate";
	public static final String COLUMN_DESCR = "descr";
	public static final String COLUMN_CONTENT = "content";
	public static final String COLUMN_CHECKSUM = "checksum";
	public static final String COLUMN_UPDATED = "updated";
	public static final String COLUMN_NEW = "new";

	private static final String DATABASE_NAME = "rss.db";
	/**
	 * Raising this number makes the next open of the database run onUpgrade.
	 */
	private static final int DATABASE_VERSION = 32;

	// Database creation sql statement
	private static final String DATABASE_CREATE = "create table " + TABLE_FEEDS
			+ "(" + COLUMN_ID + " integer primary key autoincrement, "
			+ COLUMN_FEED_ID + " integer, " + COLUMN_API_ITEM_ID + " integer, "
			+ COLUMN_TITLE + " text, " + COLUMN_URL + " text, " + COLUMN_DATE
			+ " DATETIME, " + COLUMN_PUBDATE + " text, " + COLUMN_CONTENT
			+ " text, " + COLUMN_IMAGE + " text, " + COLUMN_IMAGE_WIDTH
			+ " integer, " + COLUMN_IMAGE_HEIGHT + " integer, "
			+ COLUMN_CHECKSUM + " text, " + COLUMN_DESCR + " text, "
			+ COLUMN_UPDATED + " integer, " + COLUMN_NEW + " boolean  "

			+ ");";

	public DataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// SQLite accepts DATETIME and boolean as declared types and gives them numeric affinity,
		// so the stored values depend on what callers insert.
		database.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops the table rather than migrating it, so every row is lost whatever the old and new
		// versions are.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FEEDS);
		onCreate(db);
	}

	public static String[] allColumns() {
		// Cursor column indices follow this order, not the table order: index 0 is _id and index 8
		// is checksum.
		String[] allColumns = { COLUMN_ID, COLUMN_FEED_ID, COLUMN_API_ITEM_ID,
				COLUMN_TITLE, COLUMN_CONTENT, COLUMN_IMAGE,
				COLUMN_IMAGE_WIDTH, COLUMN_IMAGE_HEIGHT, COLUMN_CHECKSUM,
				COLUMN_DATE, COLUMN_PUBDATE, COLUMN_URL, COLUMN_DESCR,
				COLUMN_UPDATED, COLUMN_NEW };

		return allColumns;
	}
}
