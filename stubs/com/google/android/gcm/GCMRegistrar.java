// Replacement for GCMRegistrar of Google's GCM client library (gcm.jar): own code, called members only.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

public final class GCMRegistrar {
	static final String INTENT_PREFIX = "com.google.android.c2dm.intent.";
	private static final String GSF_PACKAGE = "com.google.android.gsf";

	public static void checkDevice(Context context) {
		try {
			context.getPackageManager().getPackageInfo(GSF_PACKAGE, 0);
		} catch (NameNotFoundException e) {
			throw new UnsupportedOperationException("Device lacks " + GSF_PACKAGE);
		}
	}

	public static void checkManifest(Context context) {
		PackageManager manager = context.getPackageManager();
		String packageName = context.getPackageName();
		try {
			manager.getPermissionInfo(packageName + ".permission.C2D_MESSAGE", 0);
		} catch (NameNotFoundException e) {
			throw new IllegalStateException("No permission C2D_MESSAGE");
		}
		for (String action : new String[] {"REGISTRATION", "RECEIVE"}) {
			Intent intent = new Intent(INTENT_PREFIX + action).setPackage(packageName);
			if (manager.queryBroadcastReceivers(intent, 0).isEmpty()) {
				throw new IllegalStateException("No receiver for " + action);
			}
		}
	}

	public static String getRegistrationId(Context context) {
		// Returns the stored id as it is, whereas the library's method also gives an empty string
		// once the app's version code differs from the one saved.
		return preferences(context).getString("regId", "");
	}

	/** Returns the id stored before. */
	static String setRegistrationId(Context context, String regId) {
		String oldRegId = getRegistrationId(context);
		preferences(context).edit().putString("regId", regId).commit();
		return oldRegId;
	}

	public static void register(Context context, String senderId) {
		// Unlike the library, adds no "app" PendingIntent extra.
		context.startService(request("REGISTER").putExtra("sender", senderId));
	}

	public static void unregister(Context context) {
		context.startService(request("UNREGISTER"));
	}

	private static Intent request(String action) {
		return new Intent(INTENT_PREFIX + action).setPackage(GSF_PACKAGE);
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}
}
