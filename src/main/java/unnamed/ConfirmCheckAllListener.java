/*
 * Closes the check-all dialog and starts a category 1 backup with action 0, using the loader's
 * request type as option and its request parameter as source.
 */
package unnamed;

import android.content.DialogInterface;

class ConfirmCheckAllListener implements android.content.DialogInterface.OnClickListener {

     final CheckAllListener parent;

 ConfirmCheckAllListener(CheckAllListener parent) {
         this.parent = parent;
     }

 public void onClick(DialogInterface dialog, int id) {

 	dialog.dismiss();

 	new BackupPlanner(parent.parent.parent.owner.controller.mainBackup, 1, parent.parent.parent.owner.requestType, parent.parent.parent.owner.requestParam, 0).startBackup();
   }
 }
