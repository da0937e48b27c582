/*
 * Shows one stored feed entry: onCreate opens its own ApiController, loads the entry by the
 * checksum from the intent, marks it read, records a feed-open and renders it as an HTML page in
 * the layout's WebView.
 */
package de.rallevel.a0000030.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import de.rallevel.a0000030.R;
import de.rallevel.a0000030.controllers.ApiController;
import de.rallevel.a0000030.interfaces.WebAppInterface;
import de.rallevel.a0000030.models.RSSFeed;

/**
 * Shows one stored feed entry, found by the checksum in FEED_CHECKSUM, and marks it read.
 */
public class RSSDetailViewActivity extends Activity {
	public static final String FEED_CHECKSUM = "FEED_CHECKSUM";

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rssdetailview);

		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		String checksum = getIntent().getStringExtra(FEED_CHECKSUM);
		ApiController apiController = new ApiController(this);
		// Opened before the lookups below, just as HomeViewActivity does before asking for data.
		apiController.initDatabase();
		RSSFeed feed = apiController.getFeedByChecksum(checksum);
		// Marked read as soon as the screen opens, with no wait for the page to load.
		apiController.setFeedWasReadByChecksum(checksum);
		HomeViewActivity.addStatistic(this, "feed-open", String.valueOf(feed.getItemId()));

		WebView webView = (WebView) findViewById(R.id.rssDetailWebView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new WebAppInterface(this, feed, null), "Android");
		// The title is HTML-escaped while the content is inserted as markup, so the feed's own
		// formatting renders; the button calls shareCurrentURL on the "Android" interface.
		String html = "<html><head><meta charset=\"utf-8\"></head><body><h2>" + TextUtils.htmlEncode(feed.getTitle())
				+ "</h2><p>" + feed.getShortDate() + "</p>" + feed.getContent()
				+ "<p><button onclick=\"Android.shareCurrentURL()\">Teilen</button></p></body></html>";
		// The entry's link is the base URL, so relative links and images in the content resolve
		// against it; with no link no base is set.
		webView.loadDataWithBaseURL(feed.getLink() == null ? null : feed.getLink().toString(), html, "text/html", "utf-8", null);
	}
}
