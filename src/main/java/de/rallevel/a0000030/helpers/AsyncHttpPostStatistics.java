/*
 * Sends one batch of usage statistics as a URL-encoded form POST in the background, for one of
 * three preference keys chosen by type. The constructor empties that key at once, so new entries
 * can collect while the request runs. If sending fails, doInBackground writes the caller's
 * jsonTimes back to the key. A type other than 1, 2 or 3 neither clears nor restores anything.
 */
package de.rallevel.a0000030.helpers;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

public class AsyncHttpPostStatistics extends AsyncTask<String, String, String>{

    /**
     * Form fields to send; each key becomes one parameter name.
     */
    private HashMap<String, String> mData = null;// post data
    private SharedPreferences sharedPref = null;
    /**
     * The batch being sent, kept so it can be written back after a failure.
     */
    private JSONArray jsonTimes = null;
    private int type = 1;
    
    /**
    * constructor
    */
    public AsyncHttpPostStatistics(HashMap<String, String> data, SharedPreferences sharedPref, JSONArray jsonTimes, int type) {
		this.mData = data;
		this.sharedPref = sharedPref;
		this.jsonTimes = jsonTimes;
		this.type = type;
		
		// Clear Data
		SharedPreferences.Editor editor;
		// Clearing happens when the task is built, not when it runs, and commit writes it at once,
		// so the key is already empty before execute is called.
		editor = sharedPref.edit();
		switch (type) {
		case 1:
			editor.putString("app-starts",
					"");
			break;
		case 2:
			editor.putString("site-open",
					"");
			break;
		case 3:
			editor.putString("feed-open",
					"");
			break;
		default:
			break;
		}
		editor.commit();
    }

	@Override
  protected void onPostExecute(String result) {
  }

	@Override
	protected String doInBackground(String... params) {
		String responseString = "";
	    HttpClient client = new DefaultHttpClient();
	    // The URL comes from the first execute argument; any further arguments are ignored.
	    HttpPost post = new HttpPost(params[0]);// in this case, params[0] is URL
	    HttpResponse response;
		try {
			// The hash map's iteration order decides the order of the parameters in the body.
			ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			
			// collect parameters 
			Iterator<String> it = mData.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				nameValuePair.add(new BasicNameValuePair(key, mData.get(key)));
			}
			
	        // set post body
	        post.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));
	        
	        // send request
	        Log.v("rallevel-AsyncHttpPost",
					"Send Http request: " + post.getURI());
	        response = client.execute(post);
	        StatusLine status = response.getStatusLine();
	        Log.v("rallevel-AsyncHttpPost", "Http response: "
					+ status.getStatusCode() + " - " + status.getReasonPhrase());
	        
	
	        // Only a 200 response body is read. Any other status counts as a failed send, so the
	        // batch is restored below.
	        if(status.getStatusCode() == 200){
	         HttpEntity entity = response.getEntity();
	         byte[] data = EntityUtils.toByteArray(entity);
	         responseString = new String(data, "UTF-8");
	        } else {
	         throw new HttpResponseException(status.getStatusCode(), status.getReasonPhrase());
	        }
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// restore the data so it can be sent later
			SharedPreferences.Editor editor;
			editor = sharedPref.edit();
			// Restoring overwrites the key with the old batch, so any entries stored under it
			// since the constructor cleared it are replaced.
			switch (type) {
			case 1:
				editor.putString("app-starts",
						jsonTimes.toString());
				break;
			case 2:
				editor.putString("site-open",
						jsonTimes.toString());
				break;
			case 3:
				editor.putString("feed-open",
						jsonTimes.toString());
				break;
			default:
				break;
			}
			editor.commit();
		}
		// The empty string is returned when the request failed; onPostExecute ignores the result
		// either way.
		return responseString;
	}
}
