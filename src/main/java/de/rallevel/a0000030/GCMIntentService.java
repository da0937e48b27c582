/*
 * Receives GCM push callbacks. On registration it hands the registration id and the app's device
 * id to a PushRegistrator, and marks the device as registered on the server once that succeeds. On
 * each message it reads the text, type, stream id and item id from the intent extras, passes the
 * text to CommonUtilities.displayMessage and posts a system notification. Tapping that
 * notification opens PushOpenerActivity with the stream id, item id and, if present, the type. The
 * unregistration, deleted-message and error callbacks only log.
 */
package de.rallevel.a0000030;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import de.rallevel.a0000030.activities.HomeViewActivity;
import de.rallevel.a0000030.activities.PushOpenerActivity;
import de.rallevel.a0000030.push.CommonUtilities;
import de.rallevel.a0000030.push.PushRegistrator;
import de.rallevel.a0000030.settings.AppSettings;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";

	public GCMIntentService() {
		// The base constructor takes the sender id that the GCM library registers against.
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onRegistered(final Context context, String registrationId) {
		Log.i(TAG, "Device registered: regId = " + registrationId);
		CommonUtilities.displayMessage(context, "", "Your device registred with GCM");

		// Only the success callback is overridden, so the registered-on-server flag is set only
		// after the push backend accepts the id.
		PushRegistrator registrator = new PushRegistrator() {
			@Override
			public void onRegistrationToNativePushSucceeded() {				
				GCMRegistrar.setRegisteredOnServer(context, true);
			}
		};
		registrator.register(registrationId, AppSettings.deviceId(context));

	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");             
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i(TAG, "Received message");

		// Absent keys yield null; "t", "sID" and "pID" carry the type, stream id and item id.
		String message = intent.getExtras().getString("message");          
		String type = intent.getExtras().getString("t");
		String streamID = intent.getExtras().getString("sID");
		String itemID = intent.getExtras().getString("pID");
		
		Log.v("rallevel-push", "Recieved Message: " + message + " sID: " + streamID + " pID: " + itemID);
				
		String subject = context.getString(R.string.app_name);        
		String nclass = intent.getExtras().getString("class");
		String subject_id = intent.getExtras().getString("subject_id");

		CommonUtilities.displayMessage(context, subject, message);

		generateNotification(context, type, subject, message, nclass, subject_id, streamID, itemID);
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i(TAG, "Received recoverable error: " + errorId);
		// Delegating keeps the library's default retry decision.
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Issues a notification to inform the user that server has sent a message.
	 */
	@SuppressWarnings("deprecation")
	private static void generateNotification(Context context, String type, String subject, 
			String message, String nclass, String subject_id, String streamID, String itemID) {
		int icon = R.drawable.ic_launcher;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager)
				context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, message, when);              

		Intent notificationIntent = new Intent().setClass(context, PushOpenerActivity.class);

		// CLEAR_TOP with SINGLE_TOP reuses a PushOpenerActivity already on top instead of stacking
		// a new one, and NEW_TASK lets the activity start from outside an activity context.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |                     
				Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationIntent.putExtra(HomeViewActivity.STREAM_ID_EXTRA, streamID);
		notificationIntent.putExtra(HomeViewActivity.ITEM_ID_EXTRA, itemID);
		
		// The type extra is added only when the message has one.
		if (type != null) 
			notificationIntent.putExtra("HomeViewActivity_PUSH_NOTIFICATION_TYPE_EXTRA", type);
		
		// A time-based request code gives each PendingIntent a distinct identity, so one
		// notification's extras do not overwrite another's. The int cast keeps only the low 32
		// bits, which still change every millisecond.
		PendingIntent intent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		notification.setLatestEventInfo(context, subject, message, intent);
		// Auto-cancel removes the notification once it is tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;               
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;

		// A time-based id gives each message its own notification instead of replacing the last
		// one, unless two arrive in the same millisecond.
		notificationManager.notify((int) System.currentTimeMillis(), notification);
	}
}
