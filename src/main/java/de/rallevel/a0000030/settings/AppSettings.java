package de.rallevel.a0000030.settings;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * App-wide settings. The backend base URLs are settings so that a run can point them at another
 * server, e.g. a local one.
 */
public class AppSettings {

	/**
	 * Text of the call prompt; null asks "<number> anrufen?" for each number.
	 */
	public static String CALL_MESSAGE = null;

	/**
	 * Base URL of the feed API (streams and push registration), ending with "/".
	 */
	public static String API_URL = "https://api.feedservice.example/";

	/**
	 * Base URL of the calendar API, ending with "/".
	 */
	public static String CALENDAR_API_URL = "http://api.calendar-feed.example/";

	/**
	 * The device's id: a UUID made on the first call and kept in the preferences.
	 */
	public static String deviceId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		String deviceId = prefs.getString("deviceId", null);
		if (deviceId == null) {
			deviceId = UUID.randomUUID().toString();
			prefs.edit().putString("deviceId", deviceId).commit();
		}
		return deviceId;
	}
}
