/*
 * Test helpers shared with GCMBindTest, plus one runnable demo. startUnity installs a fake
 * com.google.android.gsf package and sets the Unity activity and the GCMBind fields, takeRequest
 * takes the next started service intent, and pushServiceSends plays a push-service broadcast
 * through the receiver into GCMIntentService. The run test chains these steps and prints the
 * request and the posted notification.
 */
package com.selvevik.gcm;

import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

/** The start: mvn test -Dtest=UnityExample */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

	static void startUnity() {
		PackageInfo pushService = new PackageInfo();
		pushService.packageName = "com.google.android.gsf";
		// The stub's checkDevice throws UnsupportedOperationException when this package is not
		// installed.
		shadowOf(getApplication().getPackageManager()).installPackage(pushService);
		UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
		GCMBind.gameObjectName = "GCMReceiver";
		GCMBind.sendID = "123456789";
	}

	static Intent takeRequest() {
		return shadowOf(getApplication()).getNextStartedService();
	}

	/** The push service answers; the service that the receiver asks for runs. */
	static void pushServiceSends(String action, String... extras) {
		Intent intent = new Intent("com.google.android.c2dm.intent." + action);
		// Extras come as name and value pairs, so ("msg", "Hi") puts msg=Hi, and an odd count
		// throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		getApplication().sendBroadcast(intent);
		// Idling the main looper runs the receiver, which starts the service, and Robolectric only
		// records that start.
		shadowOf(Looper.getMainLooper()).idle();
		// The recorded intent is taken and handled here, so the service's callbacks run before
		// this method returns.
		Robolectric.buildIntentService(GCMIntentService.class, takeRequest()).create().handleIntent();
	}

	static ShadowNotificationManager notifications() {
		return shadowOf(getApplication().getSystemService(NotificationManager.class));
	}

	@Test
	public void run() {
		// Prints the log, Unity messages included, to standard output.
		ShadowLog.stream = System.out;
		startUnity();
		GCMBind.Registrar();
		System.out.println("Push service gets " + takeRequest());
		pushServiceSends("REGISTRATION", "registration_id", "APA91-example-id");
		pushServiceSends("RECEIVE", "msg", "Hello from GCM", "score", "42");
		Bundle posted = notifications().getNotification(0).extras;
		System.out.println("Notification: " + posted.get(Notification.EXTRA_TITLE) + ": " + posted.get(Notification.EXTRA_TEXT));
	}
}
