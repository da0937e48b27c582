/*
 * Bridge object handed to a WebView so page script can call into the app. The menu methods forward
 * to the IMenuJSCallbacks host and do nothing when it is null. The share methods wrap a plain-text
 * ACTION_SEND intent in a chooser. SMS can go out two ways: sent by the app after a confirmation
 * dialog, or handed to the messaging app. It holds the activity for intents, strings and dialogs,
 * and the feed item currently shown for sharing its link.
 */
package de.rallevel.a0000030.interfaces;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.SmsManager;
import android.util.Log;
import android.webkit.JavascriptInterface;

import de.rallevel.a0000030.R;
import de.rallevel.a0000030.helpers.DisplayHelper;
import de.rallevel.a0000030.models.RSSFeed;

public class WebAppInterface {
	Activity mActivity;
	RSSFeed currentFeed;
	IMenuJSCallbacks mMenuCallbacks;
	
	/**
	 * Implemented by the host that owns the menus; the JavaScript calls below reach it only
	 * through this interface.
	 */
	public interface IMenuJSCallbacks{
		public void lockMenus();
		public void unlockMenus();
		public void gotoMenuEntryByTitle(String titlesuffix);
		public void gotoMenuEntryByFeedId(String feedid);
		public void gotoMenuEntryByLink(String link);
	}
	
	public WebAppInterface(Activity activity, RSSFeed cf, IMenuJSCallbacks jc) {
		mActivity = activity;
		mMenuCallbacks = jc;
		currentFeed = cf;
	}
	
	@JavascriptInterface
	public void shareCurrentURL() {
		Log.v("rallevel", "JSInterface shareCurrentURL()");
		Intent share = new Intent(Intent.ACTION_SEND); 
		share.setType("text/plain");
		// When the task is reset, the activity opened from the chooser is cleared from it.
		share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		// currentFeed and its link are dereferenced without a check, so a null feed or a null link
		// throws here.
		share.putExtra(Intent.EXTRA_TEXT, currentFeed.getLink().toString());
		mActivity.startActivity(Intent.createChooser(share, mActivity.getString(R.string.share_title)));
	}

	@JavascriptInterface
	public void endActivity() {
		Log.v("rallevel", "JSInterface endActivity()");
		mActivity.finish();
	}
	
	@JavascriptInterface
	public void lockMenus(){
		if(mMenuCallbacks != null) mMenuCallbacks.lockMenus();
	}
	
	@JavascriptInterface
	public void unlockMenus(){
		if(mMenuCallbacks != null) mMenuCallbacks.unlockMenus();
	}
	
	@JavascriptInterface
	public void gotoMenuEntryByTitle(String titlesuffix) {
		if(mMenuCallbacks != null) mMenuCallbacks.gotoMenuEntryByTitle(titlesuffix);
	}
	
	@JavascriptInterface
	public void gotoMenuEntryByFeedId(String feedid) {
		if(mMenuCallbacks != null) mMenuCallbacks.gotoMenuEntryByFeedId(feedid);
	}
	
	@JavascriptInterface
	public void gotoMenuEntryByLink(String link) {
		if(mMenuCallbacks != null) mMenuCallbacks.gotoMenuEntryByLink(link);
	}
	
	@JavascriptInterface
	public void shareURL(String url) {
		Intent share = new Intent(Intent.ACTION_SEND); 
		share.setType("text/plain");
		share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		share.putExtra(Intent.EXTRA_TEXT, url);
		mActivity.startActivity(Intent.createChooser(share, mActivity.getString(R.string.share_title)));
	}
	
	/**
	 * A no-op, so that page script can call it without error.
	 */
	@JavascriptInterface
	public void ready() {}
	
	@JavascriptInterface
	public int getDisplayWidth() {
		// The cast drops the fractional part of the dp width, so 360.7 dp is reported as 360.
		float dp = DisplayHelper.convertPixelsToDp(DisplayHelper.getDisplayWidthPixels(mActivity),mActivity);
		return (int) dp;
	}

	/**
	 * Sends the text from the app itself, once the user has confirmed it in a dialog.
	 */
	@JavascriptInterface
	public void sendSMSwithoutPromt(final String phones, final String message) {
		// JavascriptInterface calls arrive on a WebView background thread, and the dialog must be
		// built and shown on the UI thread.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
				alert.setTitle("SMS");
				alert.setMessage("SMS an " + phones + " senden?\n\n" + message);
				alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						SmsManager smsManager = SmsManager.getDefault();
						// The whole phones string is passed as one destination address, and with
						// no sent or delivery intents the result is not reported back.
						smsManager.sendTextMessage(phones, null, message, null, null);
					}
				});
				// A null listener means cancel only dismisses the dialog.
				alert.setNegativeButton("Abbrechen", null);
				alert.show();
			}
		});
	}

	@JavascriptInterface
	public void sendSMS(String phones, String message) {
		// This only opens the messaging app with the address and body filled in, where the user
		// can edit and send; the app sends nothing itself.
		Intent smsIntent = new Intent(Intent.ACTION_VIEW);
		smsIntent.setType("vnd.android-dir/mms-sms");
		smsIntent.putExtra("address", phones);
		smsIntent.putExtra("sms_body", message);
		mActivity.startActivity(smsIntent);
	}
}
