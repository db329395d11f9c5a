package unnamed;

class ShowChangePasswordDialogRunnable
  implements Runnable
{
  final ChangePasswordDialogTask owner;
  final NonCancelableDialogBuilder dialog;

  ShowChangePasswordDialogRunnable(ChangePasswordDialogTask paramChangePasswordDialogTask, NonCancelableDialogBuilder paramNonCancelableDialogBuilder)
  {
    this.owner = paramChangePasswordDialogTask;
    this.dialog = paramNonCancelableDialogBuilder;
  }

  public void run()
  {
    if (!this.owner.utilities.activity.isFinishing())
      this.dialog.show();
  }
}
