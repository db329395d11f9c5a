/*
 * Shows the loaded itemNames as a multi-choice list with no box ticked. Taps go to
 * ItemCheckListener, OK starts a category 1 backup, Check All opens a copy with every box ticked,
 * and Cancel just closes the dialog.
 */
package unnamed;

import com.valratro.android.MyBackupRoot.R;

class ItemListDialog implements Runnable {

     final ItemListThread parent;

 ItemListDialog(ItemListThread parent) {
         this.parent = parent;
     }

 @Override
 public void run() {
        new NonCancelableDialogBuilder(parent.owner.controller.mainBackup.context)
    			.setTitle(parent.owner.controller.mainBackup.context.getString(R.string.BackupScroll))
    			.setMultiChoiceItems(parent.owner.itemNames, null, new ItemCheckListener(parent.owner.controller.mainBackup))
    		    .setPositiveButton(parent.owner.controller.mainBackup.context.getString(R.string.OK), new ConfirmItemsListener(this))
    			.setNeutralButton(parent.owner.controller.mainBackup.context.getString(R.string.CheckAll), new CheckAllListener(this))
    			.setNegativeButton(parent.owner.controller.mainBackup.context.getString(R.string.Cancel), new CancelItemsListener(this))
    			.show();
    }


}
