package unnamed;

import android.content.DialogInterface;

class CancelClickListener4
  implements DialogInterface.OnClickListener
{
  final ChangePasswordDialogTask dialog;

  CancelClickListener4(ChangePasswordDialogTask paramChangePasswordDialogTask)
  {
    this.dialog = paramChangePasswordDialogTask;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
  }
}
