/*
 * Robolectric tests that drive GCMBind's Registrar and UnRegistrar and the push-service replies
 * through the helpers of UnityExample. They check the intents handed to the push service, the
 * messages the UnityPlayer stub logs under the tag Unity, and the notification that is posted.
 * Because setUp calls startUnity before each test, the fake push-service package is installed and
 * the Unity and GCMBind fields are set before any call.
 */
package com.selvevik.gcm;

import static android.app.Notification.*;
import static com.selvevik.gcm.UnityExample.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GCMBindTest {

	@Before
	public void setUp() {
		startUnity();
	}

	/**
	 * Gathers the text of each message logged under Unity, in logging order.
	 */
	private static List<String> unity() {
		return ShadowLog.getLogsForTag("Unity").stream().map(item -> item.msg).toList();
	}

	/**
	 * takeRequest gives null when no service was started, so a missing request fails here with a
	 * NullPointerException rather than an assertion message.
	 */
	private static Intent request(String action) {
		Intent request = takeRequest();
		assertEquals("com.google.android.c2dm.intent." + action, request.getAction());
		return request;
	}

	@Test
	public void registerAsksOnceThenReportsTheStoredId() {
		GCMBind.Registrar();
		Intent request = request("REGISTER");
		assertEquals("com.google.android.gsf", request.getPackage());
		assertEquals("123456789", request.getStringExtra("sender"));
		// The stub service stores id-1 before GCMBind hears of the success.
		pushServiceSends("REGISTRATION", "registration_id", "id-1");
		GCMBind.Registrar();
		// With an id already stored, no second REGISTER may go out, yet the list below expects a
		// second success message for the stored id.
		assertNull(takeRequest());
		String succeeded = "GCMReceiver.remoteRegistrationDidSucceed(id-1)";
		assertEquals(List.of(succeeded, succeeded), unity());
	}

	@Test
	public void unregisterForgetsTheId() {
		pushServiceSends("REGISTRATION", "registration_id", "id-1");
		GCMBind.UnRegistrar();
		request("UNREGISTER");
		// The stub ignores this extra's value: it clears the stored id, so the next Registrar must
		// send REGISTER again.
		pushServiceSends("REGISTRATION", "unregistered", "com.crittercism.unityplugin");
		// Index 1, because index 0 holds the success message from the registration reply above.
		assertEquals("GCMReceiver.remoteUnRegistrationDidSucceed(Unregistered)", unity().get(1));
		GCMBind.Registrar();
		request("REGISTER");
	}

	@Test
	public void registrationErrorReachesUnity() {
		pushServiceSends("REGISTRATION", "error", "SERVICE_NOT_AVAILABLE");
		assertEquals(List.of("GCMReceiver.remoteRegistrationDidFail(SERVICE_NOT_AVAILABLE)"), unity());
	}

	@Test
	public void messageWithExtrasReachesUnityAndReplacesTheNotification() {
		// A RECEIVE with no extras must neither reach Unity nor post anything.
		pushServiceSends("RECEIVE");
		assertEquals(List.of(), unity());
		assertEquals(0, notifications().size());
		pushServiceSends("RECEIVE", "msg", "Hello", "score", "42");
		assertEquals(List.of("GCMReceiver.remoteNotificationWasReceived({\"msg\":\"Hello\",\"score\":\"42\"})"), unity());
		Notification notification = notifications().getNotification(0);
		assertEquals("GCM Plugin", notification.extras.get(EXTRA_TITLE));
		assertEquals(FLAG_AUTO_CANCEL, notification.flags & FLAG_AUTO_CANCEL);
		assertEquals(DEFAULT_SOUND | DEFAULT_VIBRATE, notification.defaults);
		assertEquals(Activity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		// Without a current activity a message must still post, and the size of one plus the new
		// text show that it replaced the first.
		UnityPlayer.currentActivity = null;
		pushServiceSends("RECEIVE", "msg", "Bye");
		assertEquals(1, notifications().size());
		assertEquals("Bye", notifications().getNotification(0).extras.get(EXTRA_TEXT));
	}
}
