/*
 * Points the GCM broadcast receiver at GCMIntentService, so incoming GCM intents go to that class
 * in this package whatever the app's own package name is.
 */
package com.selvevik.gcm;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMBroadcastReceiver;

public class SelveVikGCMBroadcastReceiver  extends GCMBroadcastReceiver {
		@Override
	    protected String getGCMIntentServiceClassName(Context context) {
			Log.d("GCMBind", " - getGCMIntentServiceClassName");
	        return GCMIntentService.class.getName();
	    }

}
