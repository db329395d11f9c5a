/*
 * Closes the backup name dialog without storing a name or starting a backup.
 */
package unnamed;

import android.content.DialogInterface;

class CancelNameListener implements android.content.DialogInterface.OnClickListener {

     final BackupPlanner owner;

 CancelNameListener(BackupPlanner owner) {
         this.owner = owner;
     }

 public void onClick(DialogInterface dialog, int id) {
         dialog.dismiss();
}
}
