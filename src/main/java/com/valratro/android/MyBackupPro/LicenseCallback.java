/*
 * Receives a license response map and records on the MainBackup instance whether the license is
 * valid. A good response can also unlock features, and a failed one posts a MainBackupLauncher on
 * the activity's handler. When versionType is 0 the constructor starts a LicenseCheckThread; other
 * types only set versionName and start no check.
 */
package com.valratro.android.MyBackupPro;

import com.android.vending.licensing.aaaa;
import com.android.vending.licensing.bbbb;

import java.util.HashMap;

import unnamed.AppLog;
import unnamed.LicenseCheckThread;
import unnamed.MainBackupLauncher;

public class LicenseCallback implements aaaa {
	private boolean licensed = true;
	public aaaa callback;
	public bbbb licenseChecker;
	private String versionName = "PLACE_HOLDER_FOR_TOKEN";
	public MyBackup backup;
	MainBackup mainBackup;

	public LicenseCallback(MyBackup whatWhat, MainBackup mainBackup, Utilities utilities) {
		super();

		backup = whatWhat;
		this.mainBackup = mainBackup;

		// Type 0 starts a LicenseCheckThread, passing this both as the first and third argument.
		// Types 1 to 3 map to fixed names and anything else to INVALID_VERSION.
		if (MainBackup.versionType == 0) {
			new LicenseCheckThread(this, backup,this).start();
		} else {
			if (MainBackup.versionType == 1)
				versionName = "TRIAL_VERSION";
			else
			if (MainBackup.versionType == 2)
				versionName = "ROOT_VERSION";
			else
			if (MainBackup.versionType == 3)
				versionName = "ONLINE_VERSION";
			else
				versionName = "INVALID_VERSION";
			
		}
	}

	public void checkLicense() {
		licenseChecker.a(callback);
	}

	@Override
	public void a(HashMap extendedParams) {
		AppLog.logDebug(extendedParams.toString());
// Only the map's values are tested, not its keys: both "z" and "b" must be present. An empty map,
// as passed by the other overload, always takes the fail branch.
if (extendedParams.containsValue("z") && extendedParams.containsValue("b")) {
			AppLog.logDebug("gotResponse good");
			mainBackup.licenseValid = true;
			licensed = true;
			
			// The Integer 1 among the values also unlocks features. Any exception from
			// unlockFeatures is dropped, so the license stays marked valid.
			if (extendedParams.containsValue(1)) {
				try {
				    mainBackup.utilities.unlockFeatures();
				} catch (Exception lvE) {
				}
				
			}
			
			
		} else {
			AppLog.logDebug("gotResponse fail");
			licensed = false;
			mainBackup.licenseValid = false;
					// Runs MainBackupLauncher on the thread that owns backup.handler rather than
					// on the caller's thread.
					backup.handler.post(new MainBackupLauncher(this));
		}
	}

	@Override
	public void a(aaaa.ae xxx) {
		// Every call with an aaaa.ae is handled as a failed response, since an empty map cannot
		// hold "z" and "b".
		a(new HashMap());
	}
		
}
