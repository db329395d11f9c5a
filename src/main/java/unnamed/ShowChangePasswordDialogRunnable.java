package unnamed;

class ShowDialogRunnable2
  implements Runnable
{
  final ChangePasswordDialogTask owner;
  final NonCancelableDialogBuilder dialog;

  ShowDialogRunnable2(ChangePasswordDialogTask paramChangePasswordDialogTask, NonCancelableDialogBuilder paramNonCancelableDialogBuilder)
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
