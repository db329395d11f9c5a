/*
 * Handles the Check All button of the item list. It marks every item as checked in the shared
 * checkedItems map and count, then opens a new multi-choice dialog with every box ticked. OK in
 * that dialog starts a category 1 backup.
 */
package unnamed;

import android.content.DialogInterface;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupRoot.R;

class CheckAllListener implements android.content.DialogInterface.OnClickListener {

     final ItemListDialog parent;

 CheckAllListener(ItemListDialog parent) {
         this.parent = parent;
     }

 public void onClick(DialogInterface dialog, int id) {

   	// This array only seeds the ticks in the new dialog; later taps are recorded by
   	// ItemCheckListener.
   	boolean[] allChecked = new boolean[parent.parent.owner.itemNames.length];

    // The count is reset before the loop so that it ends equal to the item count, for example 7
    // items give 7, whatever was ticked before.
    MainBackup.checkedItemCount = 0;

    for (int counter=0; counter < allChecked.length; counter++)
    {
    	allChecked[counter] = true;
        parent.parent.owner.controller.mainBackup.checkedItems.put(counter, true);
        MainBackup.checkedItemCount++;
    }

    new NonCancelableDialogBuilder(parent.parent.owner.controller.mainBackup.context)
	.setTitle(parent.parent.owner.controller.mainBackup.context.getString(R.string.BackupScroll))
	.setMultiChoiceItems(parent.parent.owner.itemNames, allChecked, new ItemCheckListener(parent.parent.owner.controller.mainBackup))
    .setPositiveButton(parent.parent.owner.controller.mainBackup.context.getString(R.string.OK), new ConfirmCheckAllListener(this))
	.setNegativeButton(parent.parent.owner.controller.mainBackup.context.getString(R.string.Cancel), new CancelCheckAllListener(this))
	.show();
   }

 }
