/*
 * Downloads feed entries from a JSON web API into the local SQLite "feeds" table and serves them
 * back as lookups and list adapters. fetchRSSFeeds starts a background download for the first menu
 * item with a feed id. When that download finishes, handleRSSResult stores the new entries and
 * onCheckForNextData starts the next unprocessed item, so feeds are fetched one at a time in a
 * chain that ends in onDataReady. currentFeedId is shared between the code that starts a download
 * and the background lookup of the last stored timestamp. initDatabase must run before any method
 * that touches the database.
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
import de.rallevel.a0000030.helpers.DisplayHelper;
import de.rallevel.a0000030.models.MenuItem;
import de.rallevel.a0000030.models.RSSFeed;
import de.rallevel.a0000030.settings.AppSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

	
public class ApiController {
	private SQLiteDatabase database = null;
	private DataBaseHelper dbHelper = null;
	private Context mContext = null;
	/**
	 * Page size sent as itemsPerCall; a page of exactly this many entries makes fetchRSSData ask
	 * for another page.
	 */
	private final int itemsPerCall = 20;
	
	
	
	/**
	 * Items of the current fetch run; an item's processed flag marks it as already started, so the
	 * chain moves on to the next one.
	 */
	ArrayList<MenuItem> menuItems = null;
	
	/**
	 * Feed id of the download in progress; it is set before each task starts and read from the
	 * background thread by lastTimeStamp.
	 */
	private String currentFeedId = null;
	
	public ApiController(Context c) {
		mContext = c;
	}
	
	public void initDatabase() {
		dbHelper = new DataBaseHelper(mContext);
		database = dbHelper.getWritableDatabase();
	}
	
	/**
	 * Returns the first row whose checksum matches, or null when none does; the cursor is closed
	 * before returning.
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
	
	/**
	 * Same lookup as getFeedByChecksum, but keyed on item_id.
	 */
	public RSSFeed getFeedByItemId(String itemID) {
		String[] allColumns = DataBaseHelper.allColumns();
		Cursor cursor = database.query("feeds", 
				allColumns, "item_id = ?", new String[]{String.valueOf(itemID)}, 
				null, null, null);
		RSSFeed out = null;
		cursor.moveToFirst();
		if(!cursor.isAfterLast()) {
			out = RSSFeed.buildFromCursor(cursor);
		}
		cursor.close();
		return out;
	}
	
	/**
	 * Clears the new flag on every row with this checksum; when no row matches, nothing changes
	 * and no error is raised.
	 */
	public void setFeedWasReadByChecksum(String checkSum) {
		String sql = "UPDATE feeds SET new = 0 WHERE checksum = ?";
		database.execSQL(sql, new Object[]{String.valueOf(checkSum)});
	}
	
	/**
	 * Only _id is fetched because just the presence of a row matters.
	 */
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
	 * Newest updated value stored for currentFeedId, or 0 when the feed has no rows yet, so a
	 * first download asks for everything since timestamp 0.
	 */
	private int lastTimeStamp() {
		int ts = 0;
		String[] columns = {"updated"};
		Cursor cursor = database.query(
				"feeds",
				columns,
				"feed_id = ?",
				new String[]{String.valueOf(currentFeedId)},
				null,
				null,
				"updated DESC",
				"1"
		);
		cursor.moveToFirst();
		if(!cursor.isAfterLast()) {
			ts = cursor.getInt(cursor.getColumnIndex("updated"));
		}
		cursor.close();
		
		return ts;
	}
	
	/**
	 * Runs on the UI thread after a download. Entries that fail isValid are dropped, and the rest
	 * are marked new. Each is inserted only if no row with the same checksum exists, so repeats
	 * within one result or across downloads are stored once. It then chains to the next feed.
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
		onCheckForNextData();
	}
	
	/**
	 * Picks the first item with a non-empty feed id whose processed flag is still false, marks it,
	 * and starts its download. Returning right after execute keeps one download running at a time.
	 * When no such item is left, onDataReady ends the run.
	 */
	private void onCheckForNextData() {
		for(MenuItem item: menuItems) {
			if(!item.getFeedId().equals("") && !item.isProcessed()) {
				item.setProcessed(true);
				String URL = AppSettings.API_URL + "GetStreamRss/";
				// Items of type email use the email stream endpoint; any other type, or a null
				// type, uses the RSS one.
				if(item.getFeedType() != null && item.getFeedType().equals("email")) {
					URL = AppSettings.API_URL + "GetStreamEmail/";
				}
				currentFeedId = item.getFeedId();
				URL += currentFeedId;
				URL += "?itemsPerCall=" + itemsPerCall + "&sortOrder=asc";
				URL += "&previewWidth=" + DisplayHelper.getPreviewDisplayWidthPixels(mContext);
				new fetchRSSFeedsTask().execute(URL);
				return;
			}
		}
		onDataReady();
	}
	
	/**
	 * Does nothing here; a subclass can override it to learn that every queued download has been
	 * stored.
	 */
	public void onDataReady() {}
	
	/**
	 * The cursor is left open and handed to the adapter, with the newest date first.
	 */
	public ListAdapter getAllRssFeedCursorAdapter(String feedId) {

		String[] allColumns = DataBaseHelper.allColumns();
		Cursor c = database.query(
				"feeds",
				allColumns,
				"feed_id = ?",
				new String[]{String.valueOf(feedId)}, 
				null, 
				null, 
				"date DESC");
		return new FeedCursorAdapter(mContext, c);
	}
	
	/**
	 * Starts a run with the first item whose feed id is non-empty; later items are picked up by
	 * onCheckForNextData after each result is stored. With no such item, onDataReady is called at
	 * once.
	 */
	public void fetchRSSFeeds(ArrayList<MenuItem> menuItems) {
		
		this.menuItems = menuItems;
		
		boolean someRssWillBeFetched = false;
		
		for(MenuItem item: menuItems) {
			if(!item.getFeedId().equals("")) {
				item.setProcessed(true);
				String type = item.getFeedType();
				
				String URL = AppSettings.API_URL + "GetStreamRss/";
				
				if(type != null && type.equals("email")) {
					URL = AppSettings.API_URL + "GetStreamEmail/";
				}
				
				//Attach Feed-Specific ID
				currentFeedId = item.getFeedId();
				URL += currentFeedId;
				
				URL += "?itemsPerCall=" + itemsPerCall + "&sortOrder=asc";
				URL += "&previewWidth=" + DisplayHelper.getPreviewDisplayWidthPixels(mContext);
				
				new fetchRSSFeedsTask().execute(URL);
				someRssWillBeFetched = true;
				break;
			}
		}
		
		if(!someRssWillBeFetched) {
			onDataReady();
		}
	}
	
	private class fetchRSSFeedsTask extends AsyncTask<String, Long, List<RSSFeed>> {
		@Override
		protected List<RSSFeed> doInBackground(String... url) {
			return fetchRSSData(url[0]);
		}
		
		@Override
		protected void onProgressUpdate(Long... progress) {
			Log.i("feedapp-api", "Progress:" + progress);
		}
		
		@Override
		protected void onPostExecute(final List<RSSFeed> result) {
			handleRSSResult(result);
		}
		
		public List<RSSFeed> fetchRSSData(String url) {
			List<RSSFeed> feeds = new ArrayList<RSSFeed>();
			
			// Starting from the newest stored timestamp means only entries updated since then are
			// requested.
			int lastTS = lastTimeStamp();
			int currentDownloaded;
			try {
				// Page through the stream until a call returns fewer than itemsPerCall entries
				do {
					String fetchUrl = url;
					fetchUrl += "&sinceTimestamp=" + lastTS;
					
					Log.v("feedapp-api", "downloading from: " + fetchUrl);
					String JSONString = readFromURL(fetchUrl);
					
					// Empty text is what readFromURL returns on a non-200 status or a failed
					// request, so entries gathered from earlier pages are kept and returned.
					if(JSONString.equals("")) {
						return feeds;
					}
					
					JSONObject jsonObject = new JSONObject(JSONString);
					JSONArray objects = jsonObject.getJSONArray("objects");
					
					int count = jsonObject.getInt("objectsCount");
					
					Log.i("feedapp-api", "Number of entries " + count);
					
					if(count == 0) {
						return feeds;
					}
					
					RSSFeed feed;
					// Counted before parsing, so entries that buildFromJSONObject rejects still
					// count toward a full page.
					currentDownloaded = objects.length();
					for(int i=0; i<objects.length(); i++) {
						JSONObject obj = objects.getJSONObject(i);
						feed = RSSFeed.buildFromJSONObject(obj);
						if(feed == null) {
							continue;
						}
						
						// lastTS climbs to the highest updated value seen, and the next page asks
						// from there. Example: pages of 20, 20 and 7 entries give three requests,
						// and the loop stops after the third because 7 is less than 20.
						if(lastTS < feed.getUpdated()) {
							lastTS = feed.getUpdated();
						}
						
						feeds.add(feed);
					}
					
				}
				while (currentDownloaded == itemsPerCall);
			} catch (Exception e) {
				// Any JSON or parse error ends paging; entries collected so far are still
				// returned.
				e.printStackTrace();
			}
			return feeds;
		}
	}
	
	/**
	 * Returns the response body with line breaks removed. It returns an empty string when the
	 * status is not 200 or the request itself fails.
	 */
	public String readFromURL(String url) {
		StringBuilder builder = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		try {
			HttpResponse response = client.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if(statusCode == 200) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(content));
				String line;
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
				reader.close();
			} else {
				Log.e("feedapp-api", "Failed to download file");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// the client is made for this call: its connections close with it
			client.getConnectionManager().shutdown();
		}
		
		return builder.toString();
	}
}
