/*
 * Opens app screens and outside handlers through intents. Each detail screen gets one extra that
 * names the entry to show. startBestActivityForLink picks a handler from the link's prefix, and
 * for a phone number it first asks the user in a dialog.
 */
package de.rallevel.a0000030.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import de.rallevel.a0000030.activities.RSSDetailViewActivity;
import de.rallevel.a0000030.calendar.EventDetailActivity;
import de.rallevel.a0000030.chat.boarding.TalkifyBoardingActivity;
import de.rallevel.a0000030.models.RSSFeed;
import de.rallevel.a0000030.settings.AppSettings;

public class ActivityHelper {

	/**
	 * Zeigt die Detailansicht eines RSS-Feed-Eintrages an
	 * 
	 * @param context
	 * @param feed
	 */
	public static void startRSSDetailViewActivity(Context context, RSSFeed feed) {
		// Only the feed checksum is passed, so the detail screen has to find the entry by that
		// value.
		Intent intent = new Intent().setClass(context, RSSDetailViewActivity.class);
		intent.putExtra(RSSDetailViewActivity.FEED_CHECKSUM, feed.getChecksum());
		context.startActivity(intent);
	}

	/**
	 * Zeigt die Detailansicht eines Kalendereintrages an
	 * 
	 * @param context
	 * @param eventId
	 */
	public static void startEventDetailsViewActivity(Context context, long eventId) {
		Intent intent = new Intent().setClass(context, EventDetailActivity.class);
		intent.putExtra(EventDetailActivity.EVENT_ID, eventId);
		context.startActivity(intent);
	}

	/**
	 * Startet das Talkify-Boarding
	 * 
	 * @param context
	 */
	public static void startTalkifyBoarding(Context context) {
		Intent intent = new Intent().setClass(context, TalkifyBoardingActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Oeffnet einen Link mit der passenden Activity (Web, Telefon, Mail, Karte)
	 * 
	 * @param context
	 * @param link
	 */
	public static void startBestActivityForLink(final Context context, String link) {
		// Stays null in the phone branch and for unknown prefixes, so the final startActivity runs
		// only for web, ftp, mail and map links.
		Intent intent = null;

		if (link.startsWith("www"))
			link = "http://" + link;

		if (link.startsWith("http") || link.startsWith("https") || link.startsWith("ftp")) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		} else if (link.startsWith("tel:")) {
			final String tel = link;

			final Context activityContext = context;

			// The call is placed only from the OK listener, after the user confirms. The builder
			// needs a context that can show a dialog.
			AlertDialog.Builder alert = new AlertDialog.Builder(context);

			alert.setTitle("Anruf");

			// A configured message replaces the default text. Otherwise the "tel:" prefix is cut
			// off, so "tel:12345" asks "12345 anrufen?".
			if (AppSettings.CALL_MESSAGE != null)
				alert.setMessage(AppSettings.CALL_MESSAGE);
			else
				alert.setMessage(link.substring(4) + " anrufen?");

			alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Intent i = new Intent(Intent.ACTION_CALL, Uri.parse(tel));
					activityContext.startActivity(i);
				}
			});

			// An empty listener still gives a cancel button, and pressing it just closes the
			// dialog.
			alert.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});

			alert.show();
		} else if (link.startsWith("mailto:")) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		} else if (link.startsWith("geo:")) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		}

		if (intent != null) {
			context.startActivity(intent);
		}

	}
}
