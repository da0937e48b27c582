package de.rallevel.a0000030;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendStub;
import de.rallevel.a0000030.settings.AppSettings;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the device's part under Robolectric: starts the backend stand-in, launches the app from
 * its launcher intent, lets the main looper and background tasks run and reads the screen.
 */
public class Device {

	/**
	 * Starts the backend stand-in on a free local port and points the app's settings at it.
	 */
	public static BackendStub startBackend(File dataDir) throws IOException {
		BackendStub backend = new BackendStub(0, dataDir);
		AppSettings.API_URL = backend.url();
		AppSettings.CALENDAR_API_URL = backend.url();
		return backend;
	}

	/**
	 * Starts the activity that the manifest names for ACTION_MAIN/CATEGORY_LAUNCHER, with the
	 * extras given.
	 */
	public static ActivityController<? extends Activity> launch(Intent extras) throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (extras != null) intent.putExtras(extras);
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, intent).setup();
	}

	/**
	 * Lets the main looper (with its clock) and background tasks run until the condition holds or
	 * the seconds have passed. Returns whether the condition holds.
	 */
	public static boolean runUntil(BooleanSupplier condition, double seconds) {
		long deadline = System.currentTimeMillis() + (long) (seconds * 1000);
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) return false;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The texts of the shown TextViews (buttons included), in the order of the view tree.
	 */
	public static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<String>();
		if (!view.isShown()) return texts;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
