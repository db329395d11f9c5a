package unnamed;

import android.content.DialogInterface;

class ChangePasswordCancelListener
  implements DialogInterface.OnClickListener
{
  final ChangePasswordDialogTask dialog;

  ChangePasswordCancelListener(ChangePasswordDialogTask paramChangePasswordDialogTask)
  {
    this.dialog = paramChangePasswordDialogTask;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
  }
}
