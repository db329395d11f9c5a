/*
 * Cancel button handler for the change-password dialog. It only dismisses the dialog interface it
 * receives and never uses the stored task.
 */
package unnamed;

import android.content.DialogInterface;

class ChangePasswordCancelListener
  implements DialogInterface.OnClickListener
{
  final ChangePasswordDialogTask dialog;

  ChangePasswordCancelListener(ChangePasswordDialogTask dialog)
  {
    this.dialog = dialog;
  }

  public void onClick(DialogInterface dialogInterface, int which)
  {
    dialogInterface.dismiss();
  }
}
