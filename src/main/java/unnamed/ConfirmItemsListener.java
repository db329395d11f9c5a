/*
 * Closes the item list dialog and starts a category 1 backup with action 0, using the loader's
 * request type as option and its request parameter as source.
 */
package unnamed;

import android.content.DialogInterface;

class ConfirmItemsListener implements android.content.DialogInterface.OnClickListener {

     final ItemListDialog parent;

 ConfirmItemsListener(ItemListDialog parent) {
         this.parent = parent;
     }

 public void onClick(DialogInterface dialog, int id) {
 	dialog.dismiss();
	new BackupPlanner(parent.parent.owner.controller.mainBackup, 1, parent.parent.owner.requestType, parent.parent.owner.requestParam, 0).startBackup();
   }



}
