/*
 * OK handler for the view-only backup dialog; it only dismisses the dialog and starts no restore.
 */
package unnamed;

import android.content.DialogInterface;

class DismissViewListener implements DialogInterface.OnClickListener
{
    final RestoreDialogRunnable parent;
    DismissViewListener(RestoreDialogRunnable parent)
    {
        super();
        this.parent=parent;
    }
  public void onClick(DialogInterface dialog, int which) {

    dialog.dismiss();
  }
}
