// Replacement for a class of Google's GCM client library (gcm.jar): own code.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String senderId) {
		super("GCMIntentService-" + senderId);
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onMessage(Context context, Intent intent);

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String error = intent.getStringExtra("error");
		String registrationId = intent.getStringExtra("registration_id");
		if ((GCMRegistrar.INTENT_PREFIX + "RECEIVE").equals(intent.getAction())) {
			onMessage(context, intent);
		} else if (error != null) {
			// Every error goes straight to onError here, while the library's class retries
			// SERVICE_NOT_AVAILABLE with backoff when onRecoverableError allows.
			onError(context, error);
		} else if (intent.getStringExtra("unregistered") != null) {
			onUnregistered(context, GCMRegistrar.setRegistrationId(context, ""));
		} else if (registrationId != null) {
			GCMRegistrar.setRegistrationId(context, registrationId);
			onRegistered(context, registrationId);
		}
	}
}
