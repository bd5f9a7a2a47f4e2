/*
 * Handles GCM callbacks in a background service and relays each one to Unity through
 * UnitySendMessage to GCMBind.gameObjectName. Registration, unregistration and errors each become
 * a single message. An incoming push has its extras packed into a JSON string for Unity and is
 * also shown as a status-bar notification. GCMBind supplies the sender ID and the target object,
 * so its static fields must be set before this service runs.
 */
package com.selvevik.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.unity3d.player.UnityPlayer;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService{

  /**
   * The sender ID is taken from GCMBind.sendID when the service is constructed, so that field must
   * already be set.
   */
  public GCMIntentService() {
      super(GCMBind.sendID);
  }

  @Override
  public void onRegistered(Context context, String registrationId) {
	  Log.d("GCMBind", "onRegistered");
      UnityPlayer.UnitySendMessage(GCMBind.gameObjectName, "remoteRegistrationDidSucceed", registrationId);           
  }
  
  @Override
  protected void onUnregistered(Context context, String registrationId) {
	  Log.d("GCMBind", "onUnregistered");
	  // Unity receives the fixed text "Unregistered", not the old registration ID.
	  UnityPlayer.UnitySendMessage(GCMBind.gameObjectName, "remoteUnRegistrationDidSucceed", "Unregistered");
  }

  @Override

  public void onError(Context context, String errorId) {
	  Log.d("GCMBind", "onError");
	  UnityPlayer.UnitySendMessage(GCMBind.gameObjectName, "remoteRegistrationDidFail", errorId);
  }

  @Override    
  protected void onMessage(Context context, Intent intent) {
      Log.d("GCMBind", "onMessage: " + intent.getStringExtra("msg"));
      
      StringBuilder messageText = new StringBuilder();
      Bundle extras = intent.getExtras();
      // When there are no extras, neither the Unity message nor the notification is produced.
      if (extras != null)
      {
          // forward all extras to Unity as a JSON object
          JSONObject json = new JSONObject();

          Set<String> keys = extras.keySet();
          Iterator<String> it = keys.iterator();

          while (it.hasNext())
          {
              String key = it.next();// getting key
              // A key whose value JSONObject rejects is printed and skipped, and the remaining
              // keys are still forwarded; for example, extras msg="hi" and id="7" reach Unity as
              // {"msg":"hi","id":"7"}, with key order not fixed.
              try
              {
                  json.put(key, extras.get(key));                    
              } catch (JSONException e) {
                  e.printStackTrace();
              }
                            
          }

		  UnityPlayer.UnitySendMessage(GCMBind.gameObjectName, "remoteNotificationWasReceived", json.toString());
		  // The notification shows only the msg extra, while Unity gets all of them.
		  generateNotification(context, intent.getStringExtra("msg"));
      }
      
  }
  
  private static void generateNotification(Context context, String message) {    
	  // Resolves drawable app_icon by name at run time; getIdentifier returns 0 when the app has
	  // no such resource.
	  int icon = context.getResources().getIdentifier("drawable/app_icon", null, context.getPackageName());
	  Log.d("GCMBind", "icon:"+icon);
	  long when = System.currentTimeMillis();    
	  NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);    
	  Notification notification = new Notification(icon, message, when);
	      
	  // Tapping reopens the current Unity activity, else the app's launcher activity, reusing it rather than stacking a new copy.
	  Intent notificationIntent = UnityPlayer.currentActivity == null ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName())
	          : new Intent(context, UnityPlayer.currentActivity.getClass());
	  notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
              | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	  PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

	  PackageManager manager = context.getPackageManager();
	  ApplicationInfo app = null;
	  try {
	      app = manager.getApplicationInfo(context.getPackageName(), 0);
	  } catch (final PackageManager.NameNotFoundException e) {
	  }
	  // getApplicationLabel returns a CharSequence, which is cast to String here; the title falls
	  // back to "(unknown)" when the package lookup fails.
	  String title = (String)(app != null ? manager.getApplicationLabel(app) : "(unknown)");
	  
	  notification.setLatestEventInfo(context, title, message, contentIntent);    
	  notification.flags |= Notification.FLAG_AUTO_CANCEL;
	  notification.defaults |= Notification.DEFAULT_SOUND; //sound 사용 
	  notification.defaults |= Notification.DEFAULT_VIBRATE; //vibrate 사용
	  // The fixed ID 0 makes each new push replace the previous notification rather than add
	  // another.
	  notificationManager.notify(0, notification);          
	}
  
}
