/*
 * Activity base that prepares GCM push when created and closes itself when told to. onCreate
 * builds a receiver that finishes the activity on a CLOSE_SESSION broadcast, then checks device
 * and manifest support for GCM and registers that receiver. If no registration id is stored yet,
 * it asks GCM for one; otherwise it passes the id and the device id to a PushRegistrator, whose
 * success callback marks the device as registered on the server. onDestroy unregisters the
 * receiver.
 */
package de.rallevel.a0000030.interfaces;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import de.rallevel.a0000030.push.PushRegistrator;
import de.rallevel.a0000030.settings.AppSettings;

public class AbstractGCMusingActivity extends Activity{
	private BroadcastReceiver mHandleMessageReceiver;
		
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// The receiver must exist before registerToGCM, which registers it.
		mHandleMessageReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context ctx, Intent intent) {
				Log.v("rallevel", "onReceive, so we finish!");
				AbstractGCMusingActivity.this.finish();
			}
		};
		registerToGCM();
    }

	private void registerToGCM() {
		GCMRegistrar.checkDevice(this);
	    GCMRegistrar.checkManifest(this);
	    registerReceiver(mHandleMessageReceiver, new IntentFilter(
				"de.rallevel.a0000030.activity.CLOSE_SESSION"));
	 
	    // Get GCM registration id
	    String gcmRegID = GCMRegistrar.getRegistrationId(this);
	    // An empty id means this device has no GCM registration yet; register() works
	    // asynchronously, so no id is available here and no server registration follows in this
	    // call.
	    if (gcmRegID.equals("")) {
	    	GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
	    }else{
	    	PushRegistrator registrator = new PushRegistrator(){
				@Override
				public void onRegistrationToNativePushSucceeded() {
					// The registered-on-server flag is set only after the push registration
					// succeeds.
					GCMRegistrar.setRegisteredOnServer(AbstractGCMusingActivity.this, true);
				}
			};
			registrator.register(gcmRegID, AppSettings.deviceId(this));	
	    }	    
	}
	

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// unregisterReceiver throws if the receiver is not registered; catching it lets onDestroy
		// finish without a crash.
		try{
			unregisterReceiver(mHandleMessageReceiver);
		}catch(Exception e){
			e.printStackTrace();
		}
	}	
		
}
