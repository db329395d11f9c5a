/*
 * Runs the startup version check on a background thread. It fetches the latest and lowest accepted
 * version numbers and records whether an upgrade is offered or required. It then runs
 * edition-specific preparation, push registration and the startup loading sequence. WatchdogThread
 * watches the same running flag, and on timeout it clears the flag and runs that startup sequence
 * itself. After the check this thread hides the progress indicator and shows upgrade notes. It may
 * also prompt for a password change or start the launch backup.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

import com.valratro.android.MyBackupPro.C2DMMessaging;
import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.MyBackup;
import com.valratro.android.MyBackupPro.Utilities;

public class CheckVersionThread extends Thread
{
	final Utilities utilities;
	final Context context;
	
	public CheckVersionThread(Utilities utilitesObject, Context context) {
		this.utilities = utilitesObject;
		this.context = context;
	}
	
    /**
     * Queries the newest version and compares it to what is currently
     * installed, then finishes the startup work.
     */
    public void run() {

        int installedVersion = Utilities.getInstalledVersionCode(utilities.context);

        try {
			MainBackup.onlineCheckState = 0;
			MainBackup.onlineCheckState = 1;
			// The URL is siteUrl, the product name and CurrentVersion.aspx, with the version query
			// appended. Slot 0 of the result is treated as the latest version and slot 1 as the
			// lowest version still accepted.
			int versions[] = utilities.fetchCurrentVersion(utilities.productName, MainBackup.siteUrl + "/" + 
					utilities.productName + "/CurrentVersion.aspx?"+ utilities.getVersionQuery());

			// Stop here once the check is no longer marked as running
			if (!Utilities.isCheckRunning(utilities)) {
				// Returning here skips all the work below, including hiding the progress
				// indicator, because WatchdogThread does that work when it clears the flag.
				return;
			}

			// Only update if the latest version is more than the installed one
			if (versions[0] != -1 && versions[0] > installedVersion) {
				// Example: with installed 10, versions {12, 9} gives 1, an optional upgrade, while
				// {12, 11} gives 2 and sets forceUpgrade. A -1 in slot 0 skips the whole
				// comparison.
				if (versions[1] <= installedVersion) {
					utilities.versionDifference = 1;
				} else {
					utilities.versionDifference = 2;
					utilities.mainBackup.forceUpgrade = 1;
				}
			}
		
        if(MainBackup.edition==1) {
        	utilities.prepareEdition1();
        }
        
        if(MainBackup.edition==3) {
        	utilities.prepareEdition3();
        }
        
        if(MainBackup.edition == 0 || MainBackup.edition== 3) {
	        // Registration is skipped once the watchdog has set networkTimedOut.
	        if(MainBackup.sdkVersion >= 8 && !utilities.mainBackup.networkTimedOut) {
	        	C2DMMessaging.register(MyBackup.instance, MainBackup.c2dmSender);
        	}
        }

        utilities.runStartupTasks(this.context);
        utilities.loadStartupData();
		utilities.applyStartupData();
		utilities.openLocation(MainBackup.startupPath, "", "");
        }
        catch(Exception e)
        {
        	AppLog.logException(e, "e");
        }

		// Reached after success or after a logged exception, but never after the early return
		// above.
		Utilities.setCheckRunning(utilities, false);
		Utilities.onCheckFinished(utilities);
		utilities.activity.runOnUiThread(new HideProgressRunnable(this));
		
        utilities.showUpgradeNotes(this.context);
        // The preference defaults to true, so the password prompt is allowed until the preference
        // is stored as false.
        boolean askme = PreferenceManager.getDefaultSharedPreferences(utilities.context).getBoolean("askChangePW", true);
       if(MainBackup.passwordState==1 && MainBackup.edition != 2 && MainBackup.onlineCheckState==0 && askme) {
    	   utilities.showChangePasswordDialog("", "", "", "", "");
       }

      if(MainBackup.autoBackupOnLaunch) {
      	// The isAutoBackupDone check keeps the launch backup from starting again once it has
      	// completed.
      	if(!utilities.isAutoBackupDone()) {
	      	Utilities.startDatabaseBackup(utilities, "mybackup.db", 1, 2, "1");
	      	utilities.runAutoBackup();
      	}
      }
    }
    
}
