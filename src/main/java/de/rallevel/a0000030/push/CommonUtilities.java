package de.rallevel.a0000030.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class CommonUtilities {

	/**
	 * Shows the message, after the subject when there is one, as a toast. Safe to call from any
	 * thread: the toast is posted to the main thread.
	 */
	public static void displayMessage(final Context context, String subject, String message) {
		final String text = (subject == null || subject.length() == 0) ? message : subject + ": " + message;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_LONG).show();
			}
		});
	}
}
