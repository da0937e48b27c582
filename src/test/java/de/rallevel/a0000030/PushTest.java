/*
 * Robolectric tests of push registration, push messages, the close-session broadcast and usage
 * statistics. GCMIntentService receives hand-built GCM intents through deliver, and the shadows
 * capture the resulting toasts, notifications and started intents. Registration and statistics
 * POSTs are checked through the form fields the backend records for each path. The statistics
 * tests also read and seed the "statistics" SharedPreferences, where unsent batches are kept under
 * app-starts, site-open and feed-open.
 */
package de.rallevel.a0000030;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.google.android.gcm.GCMRegistrar;
import com.sun.net.httpserver.HttpServer;

import de.rallevel.a0000030.activities.HomeViewActivity;
import de.rallevel.a0000030.activities.PushOpenerActivity;
import de.rallevel.a0000030.activities.RSSDetailViewActivity;
import de.rallevel.a0000030.helpers.AsyncHttpPostStatistics;
import de.rallevel.a0000030.push.PushRegistrator;
import de.rallevel.a0000030.settings.AppSettings;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Push registration, push message, closing the session and statistics. */
public class PushTest extends AppTestCase {

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static void deliver(Intent intent) {
		// Creates the service with the intent and runs onStartCommand once, as a delivery would.
		Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
	}

	/**
	 * message, sID (stream) and pID (item) are always set; "t" is set only for a non-null type, so
	 * a push without a type can be tested.
	 */
	private static Intent receive(String message, String type, String streamId, String itemId) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message)
				.putExtra("sID", streamId).putExtra("pID", itemId);
		return type == null ? intent : intent.putExtra("t", type);
	}

	/**
	 * Binding port 0 gets a free port; closing the socket leaves the URL pointing at a port with
	 * no listener, so connections to it fail.
	 */
	private static String closedPortUrl() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		return "http://127.0.0.1:" + socket.getLocalPort() + "/";
	}

	@Test
	public void registrationIsSentToTheBackendAndAgainAtStart() throws Exception {
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-1"));
		// Waits until the app has marked the device as registered on the server, which follows the
		// backend's answer.
		runUntil(() -> GCMRegistrar.isRegisteredOnServer(app()));
		assertEquals("Your device registred with GCM", ShadowToast.getTextOfLatestToast());
		List<Map<String, String>> posts = backend.posts("/RegisterNativePush");
		assertEquals(1, posts.size());
		assertEquals("reg-1", posts.get(0).get("regId"));
		assertEquals(AppSettings.deviceId(app()), posts.get(0).get("deviceId"));

		// A later app start posts the same regId again, which makes two recorded posts.
		launch(null);
		runUntil(() -> backend.posts("/RegisterNativePush").size() == 2);
		assertEquals("reg-1", backend.posts("/RegisterNativePush").get(1).get("regId"));
	}

	@Test
	public void registeredOnServerOnlyAfterA200() throws Exception {
		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		failing.createContext("/", exchange -> {
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		failing.start();
		final int[] succeeded = { 0 };
		PushRegistrator registrator = new PushRegistrator() {
			@Override
			public void onRegistrationToNativePushSucceeded() {
				succeeded[0]++;
			}
		};
		try {
			// First a server answering 500, then a port that refuses connections, then the working
			// backend; register posts to whatever API_URL holds at that moment.
			for (String url : new String[] { "http://127.0.0.1:" + failing.getAddress().getPort() + "/", closedPortUrl(), backend.url() }) {
				AppSettings.API_URL = url;
				registrator.register("reg-2", "device-2");
				idle(1);
			}
		} finally {
			failing.stop(0);
		}
		// Only the 200 from the working backend counts as success, and only that request reached
		// the backend.
		assertEquals(1, succeeded[0]);
		assertEquals(1, backend.posts("/RegisterNativePush").size());
	}

	@Test
	public void pushMessageNotifiesAndOpensTheEntry() throws Exception {
		deliver(receive("Neue Ausgabe", "rss", "501", "1002"));
		NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The toast and the notification may come at different times, so the wait covers both.
		runUntil(() -> shadowOf(notifications).getAllNotifications().size() == 1 && ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Rallevel: Neue Ausgabe", ShadowToast.getTextOfLatestToast());
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Rallevel", shadowOf(notification).getContentTitle().toString());
		// The notification's intent opens PushOpenerActivity and passes the push type along as an
		// extra.
		Intent opener = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(PushOpenerActivity.class.getName(), opener.getComponent().getClassName());
		assertEquals("rss", opener.getStringExtra("HomeViewActivity_PUSH_NOTIFICATION_TYPE_EXTRA"));

		PushOpenerActivity pushOpener = Robolectric.buildActivity(PushOpenerActivity.class, opener).setup().get();
		// PushOpenerActivity finishes at once and starts home with CLEAR_TOP.
		assertTrue(pushOpener.isFinishing());
		Intent homeIntent = nextStarted();
		assertEquals(HomeViewActivity.class.getName(), homeIntent.getComponent().getClassName());
		assertTrue((homeIntent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		HomeViewActivity home = Robolectric.buildActivity(HomeViewActivity.class, homeIntent).setup().get();
		assertEquals("Nachrichten", title(home));
		// Home first shows the "Nachrichten" stream and then opens the detail of item 1002
		// asynchronously.
		runUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent detail = nextStarted();
		assertEquals(RSSDetailViewActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("5e762fd6c6e07380b3a4898539e5ffe7", detail.getStringExtra(RSSDetailViewActivity.FEED_CHECKSUM));
	}

	@Test
	public void pushOpensTheEntryOfItsStreamOrTheFirstAndKeepsTypeOnlyWhenSent() throws Exception {
		deliver(receive("Ohne Typ", null, "502", "2002"));
		NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		runUntil(() -> shadowOf(notifications).getAllNotifications().size() == 1);
		Intent opener = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
		// Without a "t" extra the opener intent carries no type extra at all.
		assertFalse(opener.hasExtra("HomeViewActivity_PUSH_NOTIFICATION_TYPE_EXTRA"));
		assertEquals("E-Mail-Newsletter", title(launch(opener)));
		// Stream 502 opens "E-Mail-Newsletter"; the unknown stream 999 falls back to
		// "Nachrichten".
		assertEquals("Nachrichten", title(launch(new Intent().putExtra(HomeViewActivity.STREAM_ID_EXTRA, "999"))));
	}

	@Test
	public void closeSessionBroadcastFinishesHome() throws Exception {
		org.robolectric.android.controller.ActivityController<?> controller = Device.launch(null);
		HomeViewActivity home = (HomeViewActivity) controller.get();
		// The broadcast is sent only after a full stop and restart of home, which must still
		// finish on it.
		controller.pause().stop().restart().start().resume();
		assertFalse(home.isFinishing());
		app().sendBroadcast(new Intent("de.rallevel.a0000030.activity.CLOSE_SESSION"));
		// The short idle lets the broadcast be delivered.
		idle(0.1);
		assertTrue(home.isFinishing());
	}

	/**
	 * The same form fields a statistics post sends: the device id and the JSON array of the batch.
	 */
	private static HashMap<String, String> statistics(JSONArray times) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("deviceId", "device-1");
		data.put("app-starts", times.toString());
		return data;
	}

	/**
	 * Joins the "id" fields of a JSON array with spaces, e.g. [{"id":"3"},{"id":"1"}] gives "3 1".
	 */
	private static String ids(String batch) throws Exception {
		JSONArray elements = new JSONArray(batch);
		String ids = "";
		for (int i = 0; i < elements.length(); i++) {
			ids += elements.getJSONObject(i).getString("id") + " ";
		}
		return ids.trim();
	}

	@Test
	public void statisticsOfStartsEntriesShownAndNewsOpenedAreSentAtTheNextStart() throws Exception {
		HomeViewActivity home = launch(null);
		// The first start posts two statistics: one app start and the page shown, id 1.
		runUntil(() -> backend.posts("/statistics").size() == 2 && ((ListView) content(home)).getAdapter().getCount() == 3);
		List<Map<String, String>> posts = backend.posts("/statistics");
		assertEquals(AppSettings.deviceId(app()), posts.get(0).get("deviceId"));
		assertEquals(1, new JSONArray(posts.get(0).get("app-starts")).length());
		assertEquals("1", ids(posts.get(1).get("site-open")));

		// Opening an entry and switching to "Termine" are recorded, and the next start sends three
		// posts: app-starts, site-open "3 1" and feed-open "1004".
		shadowOf((ListView) content(home)).performItemClick(0);
		Robolectric.buildActivity(RSSDetailViewActivity.class, nextStarted()).setup();
		show(home, "Termine");
		launch(null);
		runUntil(() -> backend.posts("/statistics").size() == 5);
		posts = backend.posts("/statistics").subList(2, 5);
		assertEquals(1, new JSONArray(posts.get(0).get("app-starts")).length());
		assertEquals("3 1", ids(posts.get(1).get("site-open")));
		assertEquals("1004", ids(posts.get(2).get("feed-open")));
		assertEquals(AppSettings.deviceId(app()), posts.get(2).get("deviceId"));
		SharedPreferences prefs = app().getSharedPreferences("statistics", Context.MODE_PRIVATE);
		// All three keys must hold "" after sending; a null key would add "null" to the joined
		// string.
		assertEquals("", prefs.getString("app-starts", null) + prefs.getString("site-open", null) + prefs.getString("feed-open", null));
	}

	@Test
	public void failedStatisticsPostRestoresTheBatchUnderItsTypesKey() throws Exception {
		SharedPreferences prefs = app().getSharedPreferences("statistics", Context.MODE_PRIVATE);
		JSONArray times = new JSONArray().put(1796000000L).put(1796000600L);
		prefs.edit().putString("app-starts", times.toString()).putString("site-open", times.toString()).commit();
		// Nothing listens on this URL, so each of the three posts fails.
		String url = closedPortUrl() + "statistics";
		new AsyncHttpPostStatistics(statistics(times), prefs, times, 1).execute(url);
		new AsyncHttpPostStatistics(statistics(times), prefs, times, 2).execute(url);
		new AsyncHttpPostStatistics(statistics(times), prefs, times, 4).execute(url);
		// After the failures the batch is back under app-starts and site-open; the extra idle
		// gives the third task time, and feed-open must stay unset.
		runUntil(() -> times.toString().equals(prefs.getString("app-starts", null)) && times.toString().equals(prefs.getString("site-open", null)));
		idle(0.5);
		assertNull(prefs.getString("feed-open", null));
	}
}
