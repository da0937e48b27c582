package de.rallevel.a0000030.push;

import android.os.AsyncTask;
import android.util.Log;

import de.rallevel.a0000030.settings.AppSettings;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Registers a GCM registration id with the backend's native push. The subclass hears of success
 * only.
 */
public abstract class PushRegistrator {

	/**
	 * Runs on the main thread once the backend has answered 200.
	 */
	public abstract void onRegistrationToNativePushSucceeded();

	/**
	 * Posts regId and deviceId to the backend off the main thread.
	 */
	public void register(final String regId, final String deviceId) {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost(AppSettings.API_URL + "RegisterNativePush");
				try {
					ArrayList<NameValuePair> fields = new ArrayList<NameValuePair>();
					fields.add(new BasicNameValuePair("regId", regId));
					fields.add(new BasicNameValuePair("deviceId", deviceId));
					post.setEntity(new UrlEncodedFormEntity(fields, "UTF-8"));
					HttpResponse response = client.execute(post);
					return response.getStatusLine().getStatusCode() == 200;
				} catch (Exception e) {
					Log.e("rallevel-push", "RegisterNativePush failed", e);
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean succeeded) {
				if (succeeded) {
					onRegistrationToNativePushSucceeded();
				}
			}
		}.execute();
	}
}
