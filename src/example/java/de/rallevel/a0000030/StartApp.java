package de.rallevel.a0000030;

import android.app.Activity;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: the backend stand-in of stubs/ on a free local port, then the app from its
 * launcher intent until its first screen has loaded, whose visible texts are printed in order.
 * Run with: mvn -Pstart test
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Device.startBackend(new File("stubs/backend/data"));
		final Activity home = Device.launch(null).get();
		final List<String>[] shown = new List[] { Device.visibleTexts(home.getWindow().getDecorView()) };
		final long[] changed = { System.currentTimeMillis() };
		// The first screen has loaded once its texts have stayed the same for two seconds.
		Device.runUntil(() -> {
			List<String> texts = Device.visibleTexts(home.getWindow().getDecorView());
			if (!texts.equals(shown[0])) {
				shown[0] = texts;
				changed[0] = System.currentTimeMillis();
			}
			return System.currentTimeMillis() - changed[0] > 2000;
		}, 30);
		System.out.println("=== " + home.getClass().getSimpleName() + " ===");
		for (String text : shown[0]) {
			System.out.println(text);
		}
	}
}
