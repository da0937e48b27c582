/*
 * Model of one feed item. It is filled either from a database row (buildFromCursor) or from a JSON
 * object (buildFromJSONObject), and written back by getContentValues using the same column names
 * the cursor reader expects. Dates are held as a Date, parsed from a text date or set from epoch
 * milliseconds, and compareTo orders items newest first. copy duplicates every field, sharing the
 * same URL and Date objects.
 */
package de.rallevel.a0000030.models;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import de.rallevel.a0000030.helpers.CryptoHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class RSSFeed implements Comparable<RSSFeed> {
	/**
	 * Both formatters are static, so every instance shares them. This one parses English day and
	 * month names, then time and a numeric time zone such as "+0100".
	 */
	@SuppressLint("SimpleDateFormat")
	static SimpleDateFormat FORMATTER = new SimpleDateFormat(
			"EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
	
	/**
	 * Uses the default locale, with a trailing space; getShortDate appends " Uhr" after it.
	 */
	@SuppressLint("SimpleDateFormat")
	static SimpleDateFormat FORMATTER_SHORT = new SimpleDateFormat(
			"dd.MM.yyyy | HH.mm ");
	
	private String title = "", description = "", image = "";
	private URL link;
	
	private int imageWidth = 0, imageHeight = 0;
	
	private Date date = new Date();
	private String pubDate ="";
	
	private String content = "";
	private String checksum = "";
	private int updated = 0, feedId = 0, itemId=0;
	private boolean isNew = false;
	
	/**
	 * A malformed link becomes an unchecked exception; inside buildFromJSONObject it is caught and
	 * the item becomes null.
	 */
	public void setLink(String link){
		try {
			this.link = new URL(link);
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * A date left null by a failed parse gives an empty string rather than throwing.
	 */
	public String getShortDate(){
		return date==null?"":FORMATTER_SHORT.format(date)+" Uhr";
	}
	
	public Date getDate(){
		return date;
	}
	
	public String getPubDate(){
		return pubDate;
	}
	
	public void setPubDate(String date){
		pubDate = date;
	}
	
	public void setDate(String date) {
		// Pads the zone with zeros until the text ends in "00", so "+01" becomes "+010" and then
		// "+0100"; text already ending in "00" is left unchanged.
		while(!date.endsWith("00"))
			date = date+"0";
		try{
			this.date = FORMATTER.parse(date.trim());
		}catch(ParseException e){
			e.printStackTrace();
			// A failed parse leaves date null, which getShortDate, compareTo and getContentValues
			// each handle.
			this.date=null;
		}
	}
	
	public void setDate(long date){
		this.date = new Date(date);
	}

	public String getTeaser() {
		return description;
	}

	/**
	 * Newest first; an entry without a date comes after those with one.
	 */
	@Override
	public int compareTo(RSSFeed another) {
		// With one date missing this gives this-null minus other-null: a dateless this against a
		// dated item returns 1 - 0 = 1, so it sorts later, and two dateless items return 0. With
		// both dates present the operands are reversed, so a newer this gives a negative result
		// and comes first.
		if (another != null && (another.date == null || this.date == null))
			return (this.date == null ? 1 : 0) - (another.date == null ? 1 : 0);
		return another == null ? 1 : another.date
				.compareTo(this.date);
	}

	public RSSFeed copy() {
		RSSFeed s = new RSSFeed();
		s.title = title;
		s.link = link;
		s.description = description;
		s.date = date;
		s.content = content;
		s.pubDate = pubDate;
		s.isNew = isNew;
		s.image = image;
		s.updated = updated;
		s.imageHeight = imageHeight;
		s.imageWidth = imageWidth;
		s.feedId = feedId;
		s.itemId = itemId;
		s.checksum = checksum;
		
		return s;
	}
	
	/**
	 * Column names match the keys written by getContentValues, so a row stored from one item
	 * rebuilds the same item.
	 */
	public static RSSFeed buildFromCursor(Cursor c){
		RSSFeed feed = new RSSFeed();
		feed.setTitle(c.getString(c.getColumnIndex("title")));
		feed.setContent(c.getString(c.getColumnIndex("content")));
		feed.setDescription(c.getString(c.getColumnIndex("descr")));
		feed.setDate(c.getLong(c.getColumnIndex("date")));
		feed.setPubDate(c.getString(c.getColumnIndex("pubdate")));
		feed.setLink(c.getString(c.getColumnIndex("url")));
		feed.setImage(c.getString(c.getColumnIndex("image")));
		feed.setImageWidth(c.getInt(c.getColumnIndex("image_w")));
		feed.setImageHeight(c.getInt(c.getColumnIndex("image_h")));
		feed.setUpdated(c.getInt(c.getColumnIndex("updated")));
		feed.setFeedId(c.getInt(c.getColumnIndex("feed_id")));
		feed.setItemId(c.getInt(c.getColumnIndex("item_id")));
		feed.setChecksum(c.getString(c.getColumnIndex("checksum")));
		
		// Any nonzero value counts as new.
		int isNewFeed = c.getInt(c.getColumnIndex("new"));
		if(isNewFeed == 0)
			feed.setNew(false);
		else
			feed.setNew(true);
		return feed;
	}
	
	/**
	 * title, content, description, link, streamID and one of the two cache ids are required; if
	 * any is missing the outer catch returns null. Publication string, image and checksum are
	 * optional.
	 */
	public static RSSFeed buildFromJSONObject(JSONObject o){
		RSSFeed feed = new RSSFeed();
		
		try{
			feed.setTitle(o.getString("title"));
			feed.setContent(o.getString("content"));
			feed.setDescription(o.getString("description"));
			feed.setLink(o.getString("link"));
			try{
				feed.setPubDate(o.getString("pubDateString"));
			}catch(Exception e){ e.printStackTrace(); }
			try{
				JSONObject image = o.getJSONObject("image");
				
				feed.setImage(image.getString("link"));
				feed.setImageHeight(image.getInt("height"));
				feed.setImageWidth(image.getInt("width"));
			}catch(Exception e){ 
				// we have no image, thats OK		
				e.printStackTrace(); 
			}	
			
			feed.setFeedId(o.getInt("streamID"));
			int streamRssCacheID;
			// The item id falls back to streamEmailCacheID; if both are missing, that exception
			// reaches the outer catch and the result is null.
			try{
				streamRssCacheID = o.getInt("streamRssCacheID");
			}catch(Exception e){
				streamRssCacheID = o.getInt("streamEmailCacheID");
			}
			feed.setItemId(streamRssCacheID);
			
			String checksum;
			try{
				checksum = o.getString("checksum");
			}catch(Exception e){
				// Without a checksum, one is derived from the title followed by the stream id, for
				// example from "News7" for title "News" and streamID 7.
				checksum = CryptoHelper.md5(feed.getTitle()+o.getInt("streamID"));
			}
			feed.setChecksum(checksum);
			
			try{
				// pubDate is in seconds. updated keeps the seconds, and the date multiplies by
				// 1000L in long arithmetic because 1,500,000,000 seconds times 1000 is far beyond
				// the int range. Without pubDate, updated stays 0 and date keeps the time the
				// object was created.
				feed.setUpdated(o.getInt("pubDate"));
				feed.setDate(o.getInt("pubDate") * 1000L);	
			}catch(Exception e2){ 
				// no usable pubDate, keep the defaults
			}
			
			// Every item built from JSON starts flagged as new.
			feed.setNew(true);	
		}catch(Exception e){
			// a required key is missing: there is no usable item
			e.printStackTrace();
			return null;
		}
		return feed;
	}
	
	public ContentValues getContentValues(){
		ContentValues cv = new ContentValues();
		
		cv.put("feed_id", this.getFeedId());
		cv.put("item_id", this.getItemId());
		cv.put("title", this.getTitle());
		// A null link or date leaves that column out instead of throwing.
		if(this.getLink() != null)
			cv.put("url", this.getLink().toString());
		cv.put("descr", this.getDescription());
		cv.put("checksum", this.getChecksum());
		cv.put("content", this.getContent());
		cv.put("image", this.getImage());
		cv.put("image_h", this.getImageHeight());
		cv.put("image_w", this.getImageWidth());
		cv.put("updated", this.getUpdated());
		if(this.getDate() != null)
			cv.put("date", this.getDate().getTime());
		cv.put("pubdate", this.getPubDate());
		// Stored from a boolean here; buildFromCursor reads it back as an int.
		cv.put("new", this.isNew());
		return cv;
	}
	
			
	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public String getChecksum() {
		return checksum;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public URL getLink() {
		return link;
	}

	public void setLink(URL link) {
		this.link = link;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setContent(String body) {
		this.content = body;
	}

	public String getImageURLString() {
		return getImage();
	}

	public String getContent() {
		return content;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	/**
	 * Content must be longer than 140 characters; exactly 140 is not valid.
	 */
	public boolean isValid() {
		return content.length()>140;
	}
	
	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getUpdated() {
		return updated;
	}

	public void setUpdated(int updated) {
		this.updated = updated;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public int getFeedId() {
		return feedId;
	}

	public void setFeedId(int feedId) {
		this.feedId = feedId;
	}

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}
	
}
