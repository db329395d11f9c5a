/*
 * Handles the button that chooses both APKs and data: saves both support preferences as true,
 * gives every installed app backup type 2, starts the backup thread, then closes the dialog.
 */
package unnamed;

import android.content.DialogInterface;

import com.valratro.android.MyBackupPro.Utilities;

class ApkAndDataListener implements android.content.DialogInterface.OnClickListener {

    final  BackupPlanner owner;

 ApkAndDataListener(BackupPlanner owner) {
         this.owner = owner;
     }

 public void onClick(DialogInterface dialog, int id) {

	 Utilities.savePreference(owner.backup.context, "supportAppAPKs", true);
	 Utilities.savePreference(owner.backup.context, "supportAppData", true);
	 owner.setBackupType(2);

	 owner.beginBackup();

	 dialog.dismiss();

}
}
