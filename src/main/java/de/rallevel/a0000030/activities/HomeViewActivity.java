/*
 * Builds the app's home screen. onCreate inflates the layout, records an app start, installs a
 * mockup chat controller if none is set, builds both sliding menus and opens one left-menu entry.
 * Only then does it ask the ApiController to fetch the streams and send the stored statistics
 * batches. showMenuItem is the one place that swaps the area below the top bar; taps in the left
 * menu, the three goto callbacks and onResume all go through it. Statistics are JSON arrays kept
 * as strings in the "statistics" preferences, one per key, written by addStatistic and read by
 * _sendStatistics.
 */
package de.rallevel.a0000030.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.rallevel.a0000030.R;
import de.rallevel.a0000030.calendar.ApiEventController;
import de.rallevel.a0000030.calendar.CalendarListView;
import de.rallevel.a0000030.calendar.DummyEventListView;
import de.rallevel.a0000030.calendar.EventListView;
import de.rallevel.a0000030.calendar.IEventController;
import de.rallevel.a0000030.chat.ChatTestView;
import de.rallevel.a0000030.chat.MockupTalkifyController;
import de.rallevel.a0000030.chat.TalkifySingleton;
import de.rallevel.a0000030.chat.boarding.TalkifyBoardingStartView;
import de.rallevel.a0000030.controllers.ApiController;
import de.rallevel.a0000030.helpers.ActivityHelper;
import de.rallevel.a0000030.helpers.AsyncHttpPostStatistics;
import de.rallevel.a0000030.helpers.MenuHelper;
import de.rallevel.a0000030.interfaces.AbstractGCMusingActivity;
import de.rallevel.a0000030.interfaces.WebAppInterface;
import de.rallevel.a0000030.models.MenuItem;
import de.rallevel.a0000030.models.RSSFeed;
import de.rallevel.a0000030.settings.AppSettings;
import de.rallevel.a0000030.slidingmenu.SlidingMenu;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: a left menu of the entries in settings.xml, the entry shown below the top bar and a
 * right menu of links.
 */
public class HomeViewActivity extends AbstractGCMusingActivity implements WebAppInterface.IMenuJSCallbacks {
	/**
	 * Intent extra naming a stream: onCreate opens the left-menu entry whose push id equals it,
	 * instead of the first entry.
	 */
	public static final String STREAM_ID_EXTRA = "HomeViewActivity_STREAM_ID_EXTRA";
	/**
	 * Intent extra naming a feed item, which is opened in the detail view once the ApiController
	 * reports its data ready.
	 */
	public static final String ITEM_ID_EXTRA = "HomeViewActivity_ITEM_ID_EXTRA";

	private ArrayList<MenuItem> _menuItemsLeft;
	private SlidingMenu _menuLeft;
	private SlidingMenu _menuRight;
	private TextView _title;
	private ViewGroup _content;
	private ApiController _apiController;
	/**
	 * Entry last passed to showMenuItem; _refreshFeedList and onResume read it, so it must be set
	 * whenever _feedList or _boardingShown is.
	 */
	private MenuItem _currentItem = null;
	/**
	 * List of the shown stream, or null while the shown entry is not a stream list;
	 * _refreshFeedList skips when it is null.
	 */
	private ListView _feedList = null;
	/**
	 * True while the chat entry shows the boarding view, so onResume can reopen the entry once the
	 * controller reports boarded.
	 */
	private boolean _boardingShown = false;
	/**
	 * Cleared in _onDataReady at its first use, so a pushed entry is opened at most once per
	 * activity.
	 */
	private String _pushItemId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homeview);
		// Recorded before _sendStatistics runs at the end of onCreate, so this start is already in
		// the batch that is sent.
		addStatistic(this, "app-starts", null);
		_title = (TextView) findViewById(R.id.txtTitel);
		_content = (ViewGroup) findViewById(R.id.contentLayout);

		// The chat branch of showMenuItem, onResume and onPause all call the controller, so it
		// must be non-null from here on.
		if (TalkifySingleton.controller() == null) {
			TalkifySingleton.setController(new MockupTalkifyController(this));
		}

		MenuHelper menuHelper = new MenuHelper(this);
		_menuItemsLeft = menuHelper.getMenuItemsLeft();
		_menuRight = menuHelper.buildRightSlidingMenu(this, menuHelper.getMenuItemsRight());
		// Must run after _menuItemsLeft is read, because the adapter is built over that list, and
		// before showMenuItem, which calls _menuLeft.showContent.
		_setupLeftMenu();

		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_menuLeft.showMenu(true);
			}
		});
		findViewById(R.id.btnMenu2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_menuRight.showMenu(true);
			}
		});

		// The anonymous subclass routes the controller's onDataReady callback into _onDataReady.
		_apiController = new ApiController(this) {
			@Override
			public void onDataReady() {
				_onDataReady();
			}
		};
		// Called before any showMenuItem below, which for a stream entry asks this controller for
		// a cursor adapter.
		_apiController.initDatabase();

		String streamId = getIntent().getStringExtra(STREAM_ID_EXTRA);
		_pushItemId = getIntent().getStringExtra(ITEM_ID_EXTRA);
		// Falls back to the first entry, and with an empty menu nothing is shown. Example:
		// streamId "7" with entries whose push ids are "3" and "7" opens the second; a null or
		// unmatched id keeps the first.
		MenuItem first = _menuItemsLeft.isEmpty() ? null : _menuItemsLeft.get(0);
		for (MenuItem item : _menuItemsLeft) {
			if (streamId != null && streamId.equals(item.getPushId())) {
				first = item;
				break;
			}
		}
		if (first != null) {
			showMenuItem(first);
		}
		// The stream list is already on screen before the fetch starts; _onDataReady reloads it
		// when the data is ready.
		_apiController.fetchRSSFeeds(_menuItemsLeft);
		_sendStatistics();
	}

	/**
	 * Adds the time (seconds), with the id when one is given, to the statistics batch under key.
	 */
	public static void addStatistic(Context context, String key, String id) {
		// Seconds, not milliseconds: 12345678 ms is stored as 12345.
		long time = System.currentTimeMillis() / 1000;
		SharedPreferences prefs = context.getSharedPreferences("statistics", Context.MODE_PRIVATE);
		// A missing key reads as an empty batch and starts a new array; otherwise the entry is
		// appended to the stored one.
		String batch = prefs.getString(key, "");
		try {
			JSONArray times = batch.equals("") ? new JSONArray() : new JSONArray(batch);
			// Without an id the entry is the bare number; with one it is an object, e.g. id "4"
			// gives {"id":"4","time":12345}.
			times.put(id == null ? (Object) time : new JSONObject().put("id", id).put("time", time));
			// commit writes synchronously, so a _sendStatistics that follows in the same onCreate
			// already sees the entry.
			prefs.edit().putString(key, times.toString()).commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends each non-empty statistics batch, by its type: 1 app-starts, 2 site-open, 3 feed-open.
	 */
	private void _sendStatistics() {
		SharedPreferences prefs = getSharedPreferences("statistics", MODE_PRIVATE);
		String[] keys = { "app-starts", "site-open", "feed-open" };
		// type runs from 1 to 3 and indexes keys at type - 1, so each key's type is its position
		// plus one: feed-open is type 3.
		for (int type = 1; type <= keys.length; type++) {
			String batch = prefs.getString(keys[type - 1], "");
			if (batch.equals("")) continue;
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("deviceId", AppSettings.deviceId(this));
			data.put(keys[type - 1], batch);
			try {
				// The batch goes out both as a form value and as a parsed array; a batch that
				// fails to parse is skipped and stays stored.
				new AsyncHttpPostStatistics(data, prefs, new JSONArray(batch), type).execute(AppSettings.API_URL + "statistics");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void _setupLeftMenu() {
		_menuLeft = new SlidingMenu(this);
		_menuLeft.setMode(SlidingMenu.LEFT);
		_menuLeft.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		_menuLeft.setFadeDegree(0.35f);
		_menuLeft.setShadowDrawable(R.drawable.shadowr);
		// Sizes are dp scaled to px: at density 2.0 the shadow is 8 px and the menu 480 px wide.
		_menuLeft.setShadowWidth((int) (4 * getResources().getDisplayMetrics().density));
		_menuLeft.setBehindWidth((int) (240 * getResources().getDisplayMetrics().density));
		// Moves the views of homeview, _title and _content among them, into the menu's content
		// frame; the references found earlier still point to the same views.
		_menuLeft.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		_menuLeft.setMenu(R.layout.menuview);

		// Looked up in the sliding menu, not the activity, because menuview was inflated into it.
		ListView list = (ListView) _menuLeft.findViewById(R.id.slidingmenumain);
		list.setAdapter(new ArrayAdapter<MenuItem>(this, R.layout.menuitem, _menuItemsLeft) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled as they are, so the root of menuitem must be a TextView for
				// this cast.
				TextView row = (TextView) (convertView != null ? convertView
						: getLayoutInflater().inflate(R.layout.menuitem, parent, false));
				row.setText(getItem(position).getTitle());
				return row;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// position indexes _menuItemsLeft directly, because the adapter shows that list in
				// order with no header row.
				showMenuItem(_menuItemsLeft.get(position));
			}
		});
	}

	/**
	 * Shows a menu entry below the top bar, by its kind: calendar, chat, a stream's list or a web
	 * page.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void showMenuItem(final MenuItem item) {
		// Per-entry state is reset first, so a branch that does not set _feedList or
		// _boardingShown leaves them cleared.
		_currentItem = item;
		_feedList = null;
		_boardingShown = false;
		_title.setText(item.getTitle());
		// Drops every earlier view, a calendar placeholder still waiting for its answer included;
		// the receiver below detects that.
		_content.removeAllViews();
		// Every open counts as a site-open, including the reopen from onResume after boarding.
		addStatistic(this, "site-open", item.getSiteId());

		if ("calendar".equals(item.getFeedType())) {
			// Placeholder shown until the calendar's list type arrives.
			final DummyEventListView dummy = new DummyEventListView(this);
			_content.addView(dummy);
			new ApiEventController(this, item.getFeedId()).asyncGetEventListType(new IEventController.IEventListTypeReceiver() {
				@Override
				public void onReceivedEventType(IEventController.EventListType type) {
					// If another entry was shown meanwhile, the placeholder is no longer a child
					// of _content and the late answer is ignored.
					if (dummy.getParent() != _content) return;
					_content.removeAllViews();
					if (type == IEventController.EventListType.InteractiveCalendar) {
						_content.addView(new CalendarListView(HomeViewActivity.this, item.getFeedId()));
					} else {
						_content.addView(new EventListView(HomeViewActivity.this, item.getFeedId()));
					}
				}
			});
		} else if ("chat".equals(item.getFeedType())) {
			// When the controller is not boarded, the boarding start view is shown and remembered,
			// so onResume can switch to the chat later.
			_boardingShown = !TalkifySingleton.controller().isBoarded();
			_content.addView(_boardingShown ? new TalkifyBoardingStartView(this) : new ChatTestView(this));
		} else if (!item.getFeedId().equals("")) {
			_feedList = new ListView(this);
			_feedList.setAdapter(_apiController.getAllRssFeedCursorAdapter(item.getFeedId()));
			_feedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// The item of a CursorAdapter is its cursor moved to that row, so the entry is
					// built from the cursor at the tapped position.
					Cursor cursor = (Cursor) parent.getItemAtPosition(position);
					ActivityHelper.startRSSDetailViewActivity(HomeViewActivity.this, RSSFeed.buildFromCursor(cursor));
				}
			});
			_content.addView(_feedList);
		} else {
			WebView webView = new WebView(this);
			webView.getSettings().setJavaScriptEnabled(true);
			// Exposes a WebAppInterface to page scripts as "Android", with this activity as its
			// third argument, the IMenuJSCallbacks that the goto methods below implement.
			webView.addJavascriptInterface(new WebAppInterface(this, null, this), "Android");
			if (item.shouldBeHardwareAccelerated()) {
				webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			}
			webView.setWebViewClient(new WebViewClient());
			webView.loadUrl(item.isLocal() ? "file:///android_asset/" + item.getLink() : item.getLink());
			_content.addView(webView);
		}
		// Closes the left menu, which is open when the entry was picked from it.
		_menuLeft.showContent(true);
	}

	/**
	 * Builds a new adapter over the current stream's rows; does nothing while no stream list is
	 * shown.
	 */
	private void _refreshFeedList() {
		if (_feedList != null) {
			_feedList.setAdapter(_apiController.getAllRssFeedCursorAdapter(_currentItem.getFeedId()));
		}
	}

	/**
	 * All streams are stored: the list shown is read again, and a pushed entry is opened.
	 */
	private void _onDataReady() {
		_refreshFeedList();
		if (_pushItemId != null) {
			RSSFeed feed = _apiController.getFeedByItemId(_pushItemId);
			// Cleared whether or not the entry is found, so a later onDataReady opens nothing.
			_pushItemId = null;
			if (feed != null) {
				ActivityHelper.startRSSDetailViewActivity(this, feed);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		TalkifySingleton.controller().onResume();
		_refreshFeedList();
		// Boarding was finished on another screen: reopening the same entry replaces the boarding
		// view with the chat.
		if (_boardingShown && TalkifySingleton.controller().isBoarded()) {
			showMenuItem(_currentItem);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		TalkifySingleton.controller().onPause();
	}

	@Override
	public void lockMenus() {
		// Posted to the UI thread because these callbacks may arrive on another thread and the
		// menus are views.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_menuLeft.setSlidingEnabled(false);
				_menuRight.setSlidingEnabled(false);
			}
		});
	}

	@Override
	public void unlockMenus() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_menuLeft.setSlidingEnabled(true);
				_menuRight.setSlidingEnabled(true);
			}
		});
	}

	@Override
	public void gotoMenuEntryByTitle(String titlesuffix) {
		for (MenuItem item : _menuItemsLeft) {
			// The first entry whose title ends with the suffix wins, and no match does nothing;
			// e.g. "Termine" matches "Alle Termine".
			if (item.getTitle().endsWith(titlesuffix)) {
				_showOnUiThread(item);
				return;
			}
		}
	}

	@Override
	public void gotoMenuEntryByFeedId(String feedid) {
		for (MenuItem item : _menuItemsLeft) {
			// Exact, case-sensitive match; entries without a feed id match an empty argument.
			if (item.getFeedId().equals(feedid)) {
				_showOnUiThread(item);
				return;
			}
		}
	}

	@Override
	public void gotoMenuEntryByLink(String link) {
		for (MenuItem item : _menuItemsLeft) {
			if (item.getLink().equals(link)) {
				_showOnUiThread(item);
				return;
			}
		}
	}

	/**
	 * All three goto lookups show their entry through here, because showMenuItem changes views and
	 * must run on the UI thread.
	 */
	private void _showOnUiThread(final MenuItem item) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showMenuItem(item);
			}
		});
	}
}
