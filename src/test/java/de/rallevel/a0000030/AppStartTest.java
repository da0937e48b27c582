/*
 * Drives the home screen from launch through the left menu's entries and the right menu's icons
 * and links. It checks what each link scheme starts, the JavaScript bridge of the local web entry,
 * the locking of menu swipes, the attributes read for menu items and the lookup of entries by
 * title, feed id and link. Each test relies on AppTestCase, so a freshly started backend and no
 * chat controller are in place. Started intents are taken back one at a time from the application.
 */
package de.rallevel.a0000030;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import de.rallevel.a0000030.activities.HomeViewActivity;
import de.rallevel.a0000030.chat.boarding.TalkifyBoardingStartView;
import de.rallevel.a0000030.helpers.ActivityHelper;
import de.rallevel.a0000030.helpers.MenuHelper;
import de.rallevel.a0000030.interfaces.WebAppInterface;
import de.rallevel.a0000030.models.MenuItem;
import de.rallevel.a0000030.slidingmenu.SlidingMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start with its menus, the right menu's links and the web entry's bridge. */
public class AppStartTest extends AppTestCase {

	@Test
	public void launcherShowsFirstMenuEntryAndLeftMenu() throws Exception {
		HomeViewActivity home = launch(null);
		assertEquals("Nachrichten", title(home));
		// The first entry's feed loads asynchronously, so the test waits until one of its texts
		// shows in the content view.
		runUntil(() -> texts(content(home)).contains("Saisonauftakt in der Eifel"));

		ListView left = home.findViewById(R.id.slidingmenumain);
		// The left menu starts closed and is opened by the back button in the title bar.
		assertFalse(left.isShown());
		home.findViewById(R.id.btnBack).performClick();
		idle(0.1);
		assertEquals(Arrays.asList("Nachrichten", "E-Mail-Newsletter", "Termine", "Kalender", "Support-Chat", "Über uns"), texts(left));
		// Position 4 is the chat entry; with no boarded chat controller it shows the boarding
		// start view instead of the chat, and picking any entry closes the menu again.
		shadowOf(left).performItemClick(4);
		assertEquals("Support-Chat", title(home));
		assertTrue(content(home) instanceof TalkifyBoardingStartView);
		assertFalse(left.isShown());
	}

	@Test
	public void rightMenuShowsIconsAndOpensLinksByScheme() throws Exception {
		HomeViewActivity home = launch(null);
		home.findViewById(R.id.btnMenu2).performClick();
		idle(0.1);
		ListView right = home.findViewById(R.id.listView);
		assertTrue(right.isShown());
		List<Integer> icons = new ArrayList<Integer>();
		for (int i = 0; i < right.getChildCount(); i++) {
			// Reads the resource id each row's icon drawable was created from, so the order of the
			// six icons is checked rather than just their count.
			icons.add(shadowOf(((ImageView) right.getChildAt(i).findViewById(R.id.imgLogo)).getDrawable()).getCreatedFromResId());
		}
		assertEquals(Arrays.asList(R.drawable.iconfacebook, R.drawable.icontwitter, R.drawable.iconphone, R.drawable.iconenvelope,
				R.drawable.iconmarker, R.drawable.iconcompass), icons);

		// Picking a link closes the right menu before the matching activity is started, and a mail
		// link is handed on unchanged.
		shadowOf(right).performItemClick(3);
		assertFalse(right.isShown());
		assertEquals("mailto:info@rallevel.example", nextStarted().getDataString());
		shadowOf(right).performItemClick(4);
		Intent geo = nextStarted();
		assertEquals(Intent.ACTION_VIEW, geo.getAction());
		assertEquals("geo:50.7374,7.0982", geo.getDataString());

		// A phone link first asks for confirmation, so nothing may be started after the negative
		// button; only the positive button starts an ACTION_CALL intent with a tel URI.
		shadowOf(right).performItemClick(2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("0228123456 anrufen?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0.1);
		assertNull(nextStarted());
		shadowOf(right).performItemClick(2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0.1);
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0228123456", call.getDataString());
	}

	@Test
	public void webEntryLoadsItsPageWithTheBridge() throws Exception {
		HomeViewActivity home = launch(null);
		show(home, "Über uns");
		WebView web = (WebView) content(home);
		// A local entry's link is loaded from the app's asset folder, with JavaScript on and a
		// hardware layer because that menu item asks for hardware acceleration.
		assertEquals("file:///android_asset/web/index.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertEquals(View.LAYER_TYPE_HARDWARE, web.getLayerType());
		WebAppInterface bridge = (WebAppInterface) shadowOf(web).getJavascriptInterface("Android");

		float density = home.getResources().getDisplayMetrics().density;
		// The bridge reports the width in density-independent units, truncated, so 480 pixels at
		// density 1.5 give 320.
		assertEquals((int) (home.getResources().getDisplayMetrics().widthPixels / density), bridge.getDisplayWidth());

		// Sharing wraps a plain-text send intent in a chooser, so the shared URL is found in the
		// chooser's EXTRA_INTENT.
		bridge.shareURL("http://www.rallevel.example/seite");
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", share.getType());
		assertEquals("http://www.rallevel.example/seite", share.getStringExtra(Intent.EXTRA_TEXT));

		bridge.sendSMS("0228123456", "Hallo");
		Intent sms = nextStarted();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("0228123456", sms.getStringExtra("address"));
		assertEquals("Hallo", sms.getStringExtra("sms_body"));
		// The direct SMS path asks first; the negative answer must leave the SMS manager with no
		// sent message, and only the positive one sends to the given number.
		bridge.sendSMSwithoutPromt("0228654321", "Direkt");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("SMS an 0228654321 senden?\n\nDirekt", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0.1);
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		bridge.sendSMSwithoutPromt("0228654321", "Direkt");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0.1);
		assertEquals("0228654321", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());

		// "Chat" matches the end of the title "Support-Chat", the same suffix lookup the activity
		// offers directly.
		bridge.gotoMenuEntryByTitle("Chat");
		assertEquals("Support-Chat", title(home));
		bridge.endActivity();
		assertTrue(home.isFinishing());
	}

	@Test
	public void lockedMenusDoNotSlideUntilUnlocked() throws Exception {
		HomeViewActivity home = launch(null);
		// Half a second passes before the first swipe, so the screen has finished its start-up
		// before touch events arrive.
		idle(0.5);
		View left = home.findViewById(R.id.slidingmenumain);
		View right = home.findViewById(R.id.listView);
		home.lockMenus();
		// A positive offset swipes to the right and a negative one to the left; while the menus
		// are locked, neither direction may show a menu.
		swipe(home, 200);
		swipe(home, -200);
		assertFalse(left.isShown() || right.isShown());
		home.unlockMenus();
		swipe(home, 200);
		assertTrue(left.isShown());
		// Once unlocked, a left swipe first closes the open left menu and only a second left swipe
		// brings in the right menu.
		swipe(home, -200);
		assertFalse(left.isShown());
		swipe(home, -200);
		assertTrue(right.isShown());
	}

	@Test
	public void menuItemsAreReadWithTheirAttributes() throws Exception {
		// Reads the menu definitions straight from resources without starting the home screen; the
		// activity is only created, not set up.
		MenuHelper menuHelper = new MenuHelper(Robolectric.buildActivity(Activity.class).get());
		List<MenuItem> left = menuHelper.getMenuItemsLeft();
		assertEquals(6, left.size());
		assertEquals("101", left.get(0).getFeedId());
		assertEquals("501", left.get(0).getPushId());
		assertEquals("email", left.get(1).getFeedType());
		assertFalse(left.get(1).isLocal());
		// Only the sixth entry is local and hardware accelerated, and its link is a path relative
		// to the web assets rather than a URL.
		assertTrue(left.get(5).isLocal());
		assertTrue(left.get(5).shouldBeHardwareAccelerated());
		assertFalse(left.get(0).shouldBeHardwareAccelerated());
		assertEquals("web/index.html", left.get(5).getLink());
		assertEquals("tel:0228123456", menuHelper.getMenuItemsRight().get(2).getLink());
	}

	@Test
	public void linksOpenByTheirScheme() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A link without a scheme is opened as http, while an ftp link is passed through
		// unchanged.
		ActivityHelper.startBestActivityForLink(activity, "www.rallevel.example");
		assertEquals("http://www.rallevel.example", shadowOf(activity).getNextStartedActivity().getDataString());
		ActivityHelper.startBestActivityForLink(activity, "ftp://files.rallevel.example");
		assertEquals("ftp://files.rallevel.example", shadowOf(activity).getNextStartedActivity().getDataString());
		// Neither a skype link nor an upper-case HTTP scheme starts anything, so after both calls
		// the queue of started intents is still empty.
		ActivityHelper.startBestActivityForLink(activity, "skype:rallevel");
		ActivityHelper.startBestActivityForLink(activity, "HTTP://RALLEVEL.EXAMPLE");
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void emptyLinkOnlyClosesTheRightMenu() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// An item parsed with an empty link attribute, to check that picking it only closes the
		// right menu, starting no activity and showing no dialog.
		MenuItem item = menuItem("<menuitem title=\"leer\" link=\"\"/>");
		SlidingMenu menu = new MenuHelper(activity).buildRightSlidingMenu(activity, new ArrayList<MenuItem>(Arrays.asList(item)));
		menu.showMenu(true);
		ListView list = menu.findViewById(R.id.listView);
		assertTrue(list.isShown());
		shadowOf(list).performItemClick(0);
		assertFalse(list.isShown());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void menuEntriesAreFoundByTitleSuffixFeedIdAndLink() throws Exception {
		HomeViewActivity home = launch(null);
		home.gotoMenuEntryByTitle("Chat");
		assertEquals("Support-Chat", title(home));
		home.gotoMenuEntryByFeedId("202");
		assertEquals("Kalender", title(home));
		home.gotoMenuEntryByLink("web/index.html");
		assertEquals("Über uns", title(home));
		// An unknown title leaves the current entry in place, so the title still shows the last
		// entry reached by link.
		home.gotoMenuEntryByTitle("Unbekannt");
		assertEquals("Über uns", title(home));
	}
}
