/*
 * Handles the button that chooses data only: saves APK support as false and data support as true,
 * gives every installed app backup type 1, starts the backup thread, then closes the dialog.
 */
package unnamed;

import android.content.DialogInterface;

import com.valratro.android.MyBackupPro.Utilities;

class DataOnlyListener implements android.content.DialogInterface.OnClickListener {

     final BackupPlanner owner;

 DataOnlyListener(BackupPlanner owner) {
         this.owner = owner;
     }

 public void onClick(DialogInterface dialog, int id) {

	 Utilities.savePreference(owner.backup.context, "supportAppAPKs", false);
	 Utilities.savePreference(owner.backup.context, "supportAppData", true);
	 owner.setBackupType(1);

	 owner.beginBackup();

	 dialog.dismiss();

}
}
