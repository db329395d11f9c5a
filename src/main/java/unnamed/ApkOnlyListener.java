/*
 * Handles the button that chooses APKs only: saves APK support as true and data support as false,
 * gives every installed app backup type 0, starts the backup thread, then closes the dialog.
 */
package unnamed;

import android.content.DialogInterface;

import com.valratro.android.MyBackupPro.Utilities;

class ApkOnlyListener implements android.content.DialogInterface.OnClickListener {

     final BackupPlanner owner;

 ApkOnlyListener(BackupPlanner owner) {
         this.owner = owner;
     }

 public void onClick(DialogInterface dialog, int id) {

	 Utilities.savePreference(owner.backup.context, "supportAppAPKs", true);
	 Utilities.savePreference(owner.backup.context, "supportAppData", false);
	 owner.setBackupType(0);

	 owner.beginBackup();

	 dialog.dismiss();

}
}
