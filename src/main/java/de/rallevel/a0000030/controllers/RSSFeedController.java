/*
 * Fetches and parses a feed from a URL with a SAX parser in the background, stores its entries in
 * the local SQLite "feeds" table, and lists all stored entries. fetchRSSFeedsFromURL starts the
 * task, and onPostExecute hands the parsed list to handleRSSResult on the UI thread.
 * handleRSSResult inserts the new entries and then calls the onDataReady hook. initDatabase must
 * run before any query or insert.
 */
package de.rallevel.a0000030.controllers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ListAdapter;

import de.rallevel.a0000030.adapters.FeedCursorAdapter;
import de.rallevel.a0000030.helpers.DataBaseHelper;
import de.rallevel.a0000030.models.RSSFeed;
import de.rallevel.a0000030.rssparser.SaxFeedParser;

import java.util.List;

public class RSSFeedController {
	private SQLiteDatabase database = null;
	private DataBaseHelper dbHelper = null;
	private Context mContext = null;
	
	
	public RSSFeedController(Context c) {
		mContext = c;
	}
	
	public void initDatabase() {
		dbHelper = new DataBaseHelper(mContext);
		database = dbHelper.getWritableDatabase();
	}
	
	/**
	 * First row with a matching checksum, or null when none exists.
	 */
	public RSSFeed getFeedByChecksum(String checksum) {
		String[] allColumns = DataBaseHelper.allColumns();
		Cursor cursor = database.query("feeds", 
				allColumns, "checksum = ?", new String[]{String.valueOf(checksum)}, 
				null, null, null);
		RSSFeed out = null;
		cursor.moveToFirst();
		if(!cursor.isAfterLast()) {
    		out = RSSFeed.buildFromCursor(cursor);
    	}
		cursor.close();
		return out;
	}
	
	public void setFeedWasReadByChecksum(String checkSum) {
		String sql = "UPDATE feeds SET new = 0 WHERE checksum = ?";
		database.execSQL(sql, new Object[]{String.valueOf(checkSum)});
	}
	
	private boolean feedExists(String checksum) {
		String[] allColumns = {
				"_id"			
		};
		
		Cursor cursor = database.query("feeds", 
				allColumns, "checksum = ?", new String[]{String.valueOf(checksum)}, 
				null, null, null);
		cursor.moveToFirst();
		boolean out = false;
		if(!cursor.isAfterLast()) {
    		out = true;
    	}
		cursor.close();
		return out;
	}
	
	/**
	 * Only entries passing isValid are kept, marked new, and inserted when no row with the same
	 * checksum is stored, so duplicates are skipped. onDataReady follows once, even if nothing was
	 * inserted.
	 */
	public void handleRSSResult(final List<RSSFeed> result) {
		for(RSSFeed rssFeed: result) {
	    	if(rssFeed.isValid()) {
	    		rssFeed.setNew(true);
	    		if(!feedExists(rssFeed.getChecksum())) {
                	database.insert("feeds", null, rssFeed.getContentValues());
	    		}
	    	}
    	}
		onDataReady();
	}
	
	/**
	 * Empty hook; a subclass can override it to refresh after storing.
	 */
	public void onDataReady() {}
	
	/**
	 * Covers every feed in the table, newest date first; the open cursor belongs to the returned
	 * adapter.
	 */
	public ListAdapter getAllRssFeedCursorAdapter() {

		String[] allColumns = DataBaseHelper.allColumns();
		Cursor c = database.query(
				"feeds",
				allColumns, 
				null, 
				null, 
				null, 
				null, 
				"date DESC");
		return new FeedCursorAdapter(mContext, c);
	}
	
    public void fetchRSSFeedsFromURL(String URL) {
    	new fetchRSSFeedsTask().execute(URL);
    }
    
    
	private class fetchRSSFeedsTask extends AsyncTask<String, Long, List<RSSFeed>> {
		@Override
		protected List<RSSFeed> doInBackground(String... url) {
			return fetchRSSData(url[0]);
		}

		@Override
		protected void onProgressUpdate(Long... progress) {
			Log.i("feedapp-rssfetcher", "Progress:"+progress);
		}

		@Override
		protected void onPostExecute(final List<RSSFeed> result) {
			handleRSSResult(result);
		}
		public List<RSSFeed> fetchRSSData(String url) {
			// Runs on the background thread; a new parser is made for each download.
			final SaxFeedParser parser = new SaxFeedParser(url);
			return parser.parse();
		}
	}
}
