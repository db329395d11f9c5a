/*
 * Starts a backup thread for each C2DM message it receives: online when the message carries an id,
 * local otherwise. Other actions that reach this receiver are ignored.
 */
package com.valratro.android.MyBackupPro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.LocalBackupThread;
import unnamed.RemoteBackupThread;

/**
 * Pushes from the vendor's server (Google's push service). A message asks for a backup of the
 * account's device: with an "id" it goes online (RemoteBackupThread), without one to local
 * storage (LocalBackupThread).
 */
public class C2DMReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			String account = intent.getStringExtra("account");
			String id = intent.getStringExtra("id");
			// The id arrives as text and is parsed to the int that RemoteBackupThread takes. The
			// application context is passed because the started threads run on after onReceive
			// returns.
			if (id != null)
				new RemoteBackupThread(this, context.getApplicationContext(), account, Integer.parseInt(id)).start();
			else
				new LocalBackupThread(this, context.getApplicationContext(), account).start();
		}
	}
}
