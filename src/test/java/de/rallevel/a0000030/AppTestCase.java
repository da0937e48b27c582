/*
 * Shared base for the app's Robolectric tests: before each test it clears the chat controller
 * singleton and starts the backend on the data folder, and after each test it stops that backend
 * again. The static helpers launch the home screen, wait on conditions with a time limit, read the
 * title and current content view, pick left-menu entries by title, parse single menu items from
 * XML and play a horizontal swipe.
 */
package de.rallevel.a0000030;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendStub;
import de.rallevel.a0000030.activities.HomeViewActivity;
import de.rallevel.a0000030.chat.TalkifySingleton;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts each test with the backend stand-in on its data and no chat controller yet, as at the
 * app's first start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected BackendStub backend;

	@Before
	public void startBackend() throws Exception {
		// The controller is held statically, so it is cleared here to keep one test's boarding
		// state from reaching the next.
		TalkifySingleton.setController(null);
		backend = Device.startBackend(new File("stubs/backend/data"));
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	protected static HomeViewActivity launch(Intent extras) throws Exception {
		return (HomeViewActivity) Device.launch(extras).get();
	}

	protected static void runUntil(BooleanSupplier condition) {
		// Fails with "timed out" when the condition does not hold within 15 seconds.
		assertTrue("timed out", Device.runUntil(condition, 15));
	}

	protected static void idle(double seconds) {
		// The condition never holds, so the call only lets the given time pass on the device.
		Device.runUntil(() -> false, seconds);
	}

	protected static Intent nextStarted() {
		// Taken from the application rather than one activity, so intents started from any screen
		// are found; it returns null once none is queued.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static String title(HomeViewActivity home) {
		return ((TextView) home.findViewById(R.id.txtTitel)).getText().toString();
	}

	protected static View content(HomeViewActivity home) {
		// The content layout holds the current entry's view as its first child.
		return ((ViewGroup) home.findViewById(R.id.contentLayout)).getChildAt(0);
	}

	protected static List<String> texts(View view) {
		return Device.visibleTexts(view);
	}

	protected static void show(HomeViewActivity home, String title) {
		ListView left = home.findViewById(R.id.slidingmenumain);
		for (int i = 0; i < left.getCount(); i++) {
			// Titles must match exactly; when no entry matches, the loop ends and an
			// AssertionError names the missing title.
			if (((de.rallevel.a0000030.models.MenuItem) left.getItemAtPosition(i)).getTitle().equals(title)) {
				shadowOf(left).performItemClick(i);
				return;
			}
		}
		throw new AssertionError("no menu entry " + title);
	}

	protected static de.rallevel.a0000030.models.MenuItem menuItem(String xml) throws Exception {
		de.rallevel.a0000030.models.MenuItem item = new de.rallevel.a0000030.models.MenuItem();
		// The XML string is parsed as UTF-8, and only its root element is handed to the item's
		// deserializer.
		item.deserialize(javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new java.io.ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement());
		return item;
	}

	protected static void swipe(Activity activity, float dx) {
		View decor = activity.getWindow().getDecorView();
		float x = decor.getWidth() / 2f, y = decor.getHeight() / 2f;
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			// Four events are 10 ms apart, starting from the centre of the window, and x moves by
			// dx times min(i,2)/2, so dx 200 gives offsets 0, 100, 200 and 200 for down, move,
			// move and up.
			decor.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, actions[i], x + dx * Math.min(i, 2) / 2, y, 0));
		}
		idle(0.1);
	}
}
