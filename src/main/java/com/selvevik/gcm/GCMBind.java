/*
 * Bridges Unity to Google's GCM client library. Unity sets the static sendID and gameObjectName,
 * then calls Registrar or UnRegistrar, which do their work on the current Unity activity's UI
 * thread. Results reach Unity as UnitySendMessage calls to gameObjectName, either directly here or
 * later from GCMIntentService.
 */
package com.selvevik.gcm;

import android.app.Activity;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.unity3d.player.UnityPlayer;

public class GCMBind { 
	
	public static String gameObjectName;
	
	/**
	 * GCM sender ID, read both by Registrar and by GCMIntentService's constructor, so it must be
	 * set first.
	 */
	public static String sendID;
	
	public static String registrationID;
	
	public static void Registrar()
	{
		Log.d("GCMBind", "Registrar");
		Activity activity = UnityPlayer.currentActivity;
		
		activity.runOnUiThread(new Runnable(){
			public void run() {
				Activity activity = UnityPlayer.currentActivity;
		
				GCMRegistrar.checkDevice(activity);
		        GCMRegistrar.checkManifest(activity);
		        	        
		        String regId = GCMRegistrar.getRegistrationId(activity);
		        // An empty ID means none is stored, so register asks GCM for one and the answer
		        // arrives later in GCMIntentService.onRegistered; otherwise the stored ID is sent
		        // to Unity at once with the same success message.
		        if (regId.equals(""))
		        {
		        	Log.d("GCMBind", " - querying");
					GCMRegistrar.register(activity, sendID);
		        }
		        else
		        {
		        	Log.d("GCMBind", " - already got : "+regId);
		        	UnityPlayer.UnitySendMessage(gameObjectName, "remoteRegistrationDidSucceed", regId);
		        }
			}
		});
	}

	public static void UnRegistrar()
	{
		Log.d("GCMBind", "UnRegistrar");
		Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable(){
			public void run() {
				Activity activity = UnityPlayer.currentActivity;
				GCMRegistrar.unregister(activity);
			}
		});
	}
	
}
