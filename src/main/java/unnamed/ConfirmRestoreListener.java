/*
 * Handles the restore dialog's OK button by dismissing the dialog, then building a
 * RestoreController from the worker owner's mainBackup and mode and the worker's action, and
 * calling chooseRestoreFlow.
 */
package unnamed;

import android.content.DialogInterface;

class ConfirmRestoreListener implements DialogInterface.OnClickListener
{
    final RestoreDialogRunnable parent;
    ConfirmRestoreListener(RestoreDialogRunnable parent)
    {
        super();
        this.parent=parent;
    }
  public void onClick(DialogInterface dialog, int which) {

    dialog.dismiss();
    RestoreController rc = new RestoreController(parent.worker.owner.mainBackup,
      parent.worker.action, parent.worker.owner.mode);


    rc.chooseRestoreFlow();

  }
}
