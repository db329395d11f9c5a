/*
 * Posted to show the change-password dialog. It skips the show when the owner's activity is
 * already finishing, so no dialog is attached to a closing window.
 */
package unnamed;

class ShowChangePasswordDialogRunnable
  implements Runnable
{
  final ChangePasswordDialogTask owner;
  final NonCancelableDialogBuilder dialog;

  ShowChangePasswordDialogRunnable(ChangePasswordDialogTask owner, NonCancelableDialogBuilder dialog)
  {
    this.owner = owner;
    this.dialog = dialog;
  }

  public void run()
  {
    if (!this.owner.utilities.activity.isFinishing())
      this.dialog.show();
  }
}
