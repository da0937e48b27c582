/*
 * Serializable menu entry filled from the attributes of one XML element. deserialize reads title,
 * link, local flag, feed type, feed id, push id, site id and the hardware flag, and the getters
 * return them. The badge count and processed flag are not read from XML; other code sets and reads
 * them through their setters. Because DOM getAttribute returns an empty string for a missing
 * attribute, absent attributes become empty strings rather than null.
 */
package de.rallevel.a0000030.models;

import java.io.Serializable;

import org.w3c.dom.Element;

public class MenuItem implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private String mTitle,mLink,mFeedId,mLocal;
	private boolean mHardwareAcceleration = false;
	
	private String mPushId=null;
	private String mSiteId=null;
	private String mFeedType="rss";
	/**
	 * Badge count, 0 until set through setBadge.
	 */
	private int _badge = 0;
	private boolean processed = false;
	
	public void deserialize(Element node){
		mTitle = node.getAttribute("title");
		mLink = node.getAttribute("link");
		mLocal = node.getAttribute("local");
		
		// A missing feedtype attribute replaces the "rss" default with an empty string.
		setFeedType(node.getAttribute("feedtype"));
		setFeedId(node.getAttribute("feedid"));
		setPushId(node.getAttribute("pushid"));
		setSiteId(node.getAttribute("siteid"));
		
		// Only the exact value "true" turns this on; "TRUE", "1" or a missing attribute leave it
		// false.
		mHardwareAcceleration = node.hasAttribute("hardware")?node.getAttribute("hardware").equals("true"):false;
	}

	public String getTitle() {
		return mTitle;
	}

	public int getBadge() {
		return _badge;
	}

	public void setBadge(int badge) {
		this._badge = badge;
	}
	
	public String getLink() {
		return mLink;
	}
	
	public boolean isLocal() {
		// mLocal is null until deserialize runs, so calling this earlier throws.
		return mLocal.equals("true");
	}
	
	public boolean shouldBeHardwareAccelerated() {
		return mHardwareAcceleration;
	}

	public String getFeedId() {
		return mFeedId;
	}

	public void setFeedId(String feedId) {
		this.mFeedId = feedId;
	}

	public boolean isProcessed() {
		return processed;
	}

	public void setProcessed(boolean processed) {
		this.processed = processed;
	}

	public void setPushId(String pushId) {
		this.mPushId = pushId;
	}

	public void setSiteId(String siteId) {
		this.mSiteId = siteId;
	}

	public String getPushId() {
		return mPushId;
	}

	public String getSiteId() {
		return mSiteId;
	}

	public String getFeedType() {
		return mFeedType;
	}

	public void setFeedType(String type) {
		this.mFeedType = type;
	}		
	
}
