/*
 * Runnable that starts installing APKs from index 0 through AppBackupManager, using the context
 * and activity reached through restoreThread.controller.owner.
 */
package unnamed;

class InstallApksTask
implements Runnable
{
  final RestoreThread restoreThread;

  InstallApksTask(RestoreThread restoreThread)
  {
    this.restoreThread = restoreThread;
  }

  @Override
  public void run() {
    try {
      // Starts at APK index 0. A failure is only logged, and no dialog is shown.
      AppBackupManager.installNextApk(this.restoreThread.controller.owner.context, this.restoreThread.controller.owner.activity, 0);
    }
    catch (Exception e) {
      AppLog.logException(e, "e");
    }
  }
}
