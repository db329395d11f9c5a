/*
 * Closes the restore dialog when its Cancel button is pressed; the stored RestoreDialogRunnable is
 * kept but never read in onClick.
 */
package unnamed;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener
{
    final RestoreDialogRunnable parent;
    CancelDialogListener(RestoreDialogRunnable parent)
    {
        super();
        this.parent=parent;
    }
  public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
  }
}
