/*
 * Sends the C2DM REGISTER request to the services package, naming this app through a PendingIntent
 * and passing the sender id it is given.
 */
package com.valratro.android.MyBackupPro;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Registers this device with Google's push service; the registration id comes back to
 * C2DMReceiver.
 */
public class C2DMMessaging {

	public static void register(Context context, String senderId) {
		Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
		registrationIntent.setPackage("com.google.android.gsf");
		// The PendingIntent's owner tells the service which app is registering; the Intent inside
		// it is empty.
		registrationIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		registrationIntent.putExtra("sender", senderId);
		context.startService(registrationIntent);
	}
}
