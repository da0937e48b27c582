/*
 * Robolectric tests of the news lists, the entry detail view and feed loading, run against the
 * local HTTP backend in the backend field from AppTestCase. Tests launch HomeViewActivity, poll
 * with runUntil until the asynchronous load has filled the list, click rows, and then build the
 * RSSDetailViewActivity from the intent that was captured. Controllers are subclassed inline so
 * that onDataReady sets a flag that runUntil polls. Two tests write their own data files into a
 * TemporaryFolder and restart the backend on that folder, so it serves only those files.
 */
package de.rallevel.a0000030;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import de.rallevel.a0000030.activities.HomeViewActivity;
import de.rallevel.a0000030.activities.RSSDetailViewActivity;
import de.rallevel.a0000030.controllers.ApiController;
import de.rallevel.a0000030.controllers.RSSFeedController;
import de.rallevel.a0000030.interfaces.WebAppInterface;
import de.rallevel.a0000030.models.RSSFeed;
import de.rallevel.a0000030.rssparser.SaxFeedParser;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The news streams, the news detail and RSS from a URL. */
public class FeedTest extends AppTestCase {
	/**
	 * Checksum of the stored entry "Ergebnisse der ersten Etappe"; both the row click and the
	 * hand-built detail intent rely on it.
	 */
	private static final String CHECKSUM_ERGEBNISSE = "90762d92ba38bfd46b24327da51fdfba";

	/**
	 * A new empty folder for each test; tests that write feed files restart the backend on it.
	 */
	@Rule
	public TemporaryFolder data = new TemporaryFolder();

	/**
	 * Each adapter item is a Cursor positioned on its row, so the returned titles follow the
	 * adapter's order.
	 */
	private static List<String> titles(ListAdapter adapter) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			titles.add(RSSFeed.buildFromCursor((android.database.Cursor) adapter.getItem(i)).getTitle());
		}
		return titles;
	}

	@Test
	public void newsEntryListsStoredEntriesNewestFirstAndOpensOne() throws Exception {
		// Device.launch returns the controller, which lets the test pause and resume home around
		// the detail view.
		ActivityController<?> controller = Device.launch(null);
		HomeViewActivity home = (HomeViewActivity) controller.get();
		ListView list = (ListView) content(home);
		// Loading is asynchronous; the oldest of the three titles appearing means the list is
		// complete.
		runUntil(() -> texts(list).contains("Saisonauftakt in der Eifel"));
		// A row's texts are title, the "Neu" badge, a date line and the description, so index 2 is
		// the date and index 3 the description.
		List<String> row = texts(list.getChildAt(0));
		assertEquals(Arrays.asList("Ergebnisse der ersten Etappe", "Neu"), row.subList(0, 2));
		assertEquals("Spannende Zweikämpfe bis zur letzten Prüfung.", row.get(3));
		assertTrue(row.get(2).startsWith("15.11.2026 | "));
		assertEquals(Arrays.asList("Ergebnisse der ersten Etappe", "Neue Strecke für die Bergprüfung", "Saisonauftakt in der Eifel"),
				titles(list.getAdapter()));

		shadowOf(list).performItemClick(0);
		Intent detail = nextStarted();
		assertEquals(RSSDetailViewActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(CHECKSUM_ERGEBNISSE, detail.getStringExtra(RSSDetailViewActivity.FEED_CHECKSUM));
		// Pausing home, showing the detail and resuming home makes the first row lose "Neu" while
		// the second keeps it, so the read mark the detail sets appears after the resume.
		controller.pause();
		Robolectric.buildActivity(RSSDetailViewActivity.class, detail).setup();
		controller.resume();
		idle(0.2);
		assertFalse(texts(((ListView) content(home)).getChildAt(0)).contains("Neu"));
		assertTrue(texts(((ListView) content(home)).getChildAt(1)).contains("Neu"));

		show(home, "E-Mail-Newsletter");
		assertEquals(Arrays.asList("Newsletter Dezember", "Newsletter November"), titles(((ListView) content(home)).getAdapter()));

		// A second launch shows the stored entries again: three and not six, so reloading adds no
		// duplicates.
		HomeViewActivity again = launch(null);
		idle(1);
		assertEquals(3, titles(((ListView) content(again)).getAdapter()).size());
	}

	@Test
	public void detailShowsTheEntryMarksItReadAndSharesIt() throws Exception {
		HomeViewActivity home = launch(null);
		// Waiting for all three entries ensures the checksum used below is already stored.
		runUntil(() -> ((ListView) content(home)).getAdapter().getCount() == 3);
		Intent intent = new Intent(home, RSSDetailViewActivity.class).putExtra(RSSDetailViewActivity.FEED_CHECKSUM, CHECKSUM_ERGEBNISSE);
		RSSDetailViewActivity detail = Robolectric.buildActivity(RSSDetailViewActivity.class, intent).setup().get();

		WebView web = detail.findViewById(R.id.rssDetailWebView);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("Ergebnisse der ersten Etappe"));
		assertTrue(html.contains("15.11.2026 | "));
		assertTrue(html.contains("liegen die drei besten Teams nur 4,2 Sekunden auseinander"));
		// JavaScript must be on for the Teilen button, which calls the interface registered as
		// "Android".
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertTrue(html.contains("<button onclick=\"Android.shareCurrentURL()\">Teilen</button>"));

		// A separate ApiController reads the same database and sees that opening the detail
		// cleared isNew.
		ApiController api = new ApiController(home);
		api.initDatabase();
		assertFalse(api.getFeedByChecksum(CHECKSUM_ERGEBNISSE).isNew());

		((WebAppInterface) shadowOf(web).getJavascriptInterface("Android")).shareCurrentURL();
		Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://www.rallevel.example/news/1004", share.getStringExtra(Intent.EXTRA_TEXT));

		detail.findViewById(R.id.btnBack).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void rssFromUrlStoresValidItemsOnce() throws Exception {
		// An array, so that both the lambda and the anonymous subclass can change the flag.
		final boolean[] ready = { false };
		RSSFeedController controller = new RSSFeedController(RuntimeEnvironment.getApplication()) {
			@Override
			public void onDataReady() {
				ready[0] = true;
			}
		};
		controller.initDatabase();
		// The same URL is fetched twice; the list still has two entries, so the second fetch
		// stores nothing again.
		for (int i = 0; i < 2; i++) {
			ready[0] = false;
			controller.fetchRSSFeedsFromURL(backend.url() + "feed.xml");
			runUntil(() -> ready[0]);
		}
		assertEquals(Arrays.asList("Die Streckenposten", "Ein Tag im Servicepark"), titles(controller.getAllRssFeedCursorAdapter()));
		RSSFeed servicepark = controller.getFeedByChecksum("55dc871231efa1d15c5ebec6da4964cb");
		assertTrue(servicepark.getContent().startsWith("<p>Im Servicepark zählt jede Minute"));
		assertEquals("Wie die Mechaniker in 30 Minuten ein Auto wieder fit machen.", servicepark.getDescription());
		assertTrue(controller.getFeedByChecksum("058ae4329a928f49fb8bab84aebfae87").getContent().startsWith("Ohne die freiwilligen"));
	}

	private static JSONObject entry(int id, long pubDate, String content) throws Exception {
		return new JSONObject().put("streamRssCacheID", id).put("streamID", 7).put("title", "Meldung " + id).put("description", "Teaser")
				.put("content", content).put("link", "http://www.rallevel.example/" + id).put("pubDate", pubDate);
	}

	@Test
	public void streamIsPagedFromTheHighestPubDateAndStoredOnce() throws Exception {
		JSONArray entries = new JSONArray();
		// 25 entries with pubDates 60 s apart, each with 141 characters of content.
		for (int i = 1; i <= 25; i++) {
			entries.put(entry(i, 1790000000L + i * 60, "x".repeat(141)));
		}
		Files.write(new File(data.getRoot(), "rss-7.json").toPath(), entries.toString().getBytes("UTF-8"));
		backend.stop();
		backend = Device.startBackend(data.getRoot());

		final boolean[] ready = { false };
		ApiController api = new ApiController(RuntimeEnvironment.getApplication()) {
			@Override
			public void onDataReady() {
				ready[0] = true;
			}
		};
		api.initDatabase();
		api.fetchRSSFeeds(new ArrayList<>(Arrays.asList(menuItem("<menuitem title=\"T\" feedid=\"7\" feedtype=\"rss\"/>"))));
		runUntil(() -> ready[0]);
		// The backend answers only entries newer than sinceTimestamp and at most itemsPerCall of
		// them; the count checks that the whole file was stored.
		assertEquals(25, api.getAllRssFeedCursorAdapter("7").getCount());

		// Entry 3 renamed to item 99 keeps its checksum, exactly140 has 140 characters of content
		// and over140 has 141; only over140 is added, so 25 + 1 = 26, and items 99 and 100 are
		// absent.
		RSSFeed stored = api.getFeedByItemId("3");
		stored.setItemId(99);
		RSSFeed exactly140 = RSSFeed.buildFromJSONObject(entry(100, 1790009000L, "y".repeat(140)));
		RSSFeed over140 = RSSFeed.buildFromJSONObject(entry(101, 1790009060L, "y".repeat(141)));
		ready[0] = false;
		api.handleRSSResult(Arrays.asList(stored, exactly140, over140));
		// handleRSSResult calls onDataReady before it returns, with no waiting needed.
		assertTrue(ready[0]);
		assertEquals(26, api.getAllRssFeedCursorAdapter("7").getCount());
		assertEquals(null, api.getFeedByItemId("99"));
		assertEquals(null, api.getFeedByItemId("100"));

		RSSFeed copy = api.getFeedByItemId("3").copy();
		assertEquals(3, copy.getItemId());
		assertEquals(api.getFeedByItemId("3").getChecksum(), copy.getChecksum());
		// With an unreadable date the copy sorts last; over140 (pubDate 1790009060) comes before
		// exactly140 (1790009000), so the order is newest first.
		copy.setDate("kein Datum");
		List<RSSFeed> sorted = new ArrayList<RSSFeed>(Arrays.asList(copy, exactly140, over140));
		java.util.Collections.sort(sorted);
		assertEquals(Arrays.asList(over140, exactly140, copy), sorted);
	}

	@Test
	public void unreadableOrBrokenFeedGivesTheItemsReadSoFar() throws Exception {
		// The XML breaks off inside the second item.
		Files.write(new File(data.getRoot(), "broken.xml").toPath(), ("<rss><channel><item><title>Erste</title><guid>1</guid>"
				+ "<description>Text</description></item><item><title>Zweite<").getBytes("UTF-8"));
		backend.stop();
		backend = Device.startBackend(data.getRoot());
		// The parser returns the one complete item; its description becomes the content because
		// the item has no content element.
		List<RSSFeed> items = new SaxFeedParser(backend.url() + "broken.xml").parse();
		assertEquals(1, items.size());
		assertEquals("Erste", items.get(0).getTitle());
		assertEquals("Text", items.get(0).getContent());
		// A missing file gets a 404 from the backend, and the parser returns an empty list.
		assertEquals(0, new SaxFeedParser(backend.url() + "fehlt.xml").parse().size());
	}
}
