/*
 * Builds its preference screen in code with a single "sendLogs" entry and no stored value. A tap
 * hands this activity to Logger.showSendLogsDialog, and returning true marks the click as handled.
 */
package com.valratro.android.MyToolbox;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.valratro.android.MyBackupRoot.R;

import unnamed.Logger;

/**
 * The toolbox's settings screen: Send logs mails the toolbox's log.
 */
public class Options extends PreferenceActivity implements Preference.OnPreferenceClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
		Preference sendLogs = new Preference(this);
		sendLogs.setKey("sendLogs");
		sendLogs.setTitle(R.string.SendLogs);
		sendLogs.setOnPreferenceClickListener(this);
		root.addPreference(sendLogs);
		setPreferenceScreen(root);
	}

	public boolean onPreferenceClick(Preference preference) {
		Logger.showSendLogsDialog(this);
		return true;
	}
}
