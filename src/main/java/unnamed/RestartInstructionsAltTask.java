package unnamed;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

/**
 * Posted after restoreApps. Shows the same two dialogs as RestartInstructionsTask, in the same
 * order: restart instructions, then Done with restoreMessage.
 */
class RestartInstructionsAltTask
implements Runnable
{
  final RestoreThread restoreThread;

  RestartInstructionsAltTask(RestoreThread restoreThread)
  {
    this.restoreThread = restoreThread;
  }

  @Override
  public void run() {
    Utilities.showAlert(this.restoreThread.controller.owner.context, this.restoreThread.controller.owner.context.getString(R.string.Info), this.restoreThread.controller.owner.context.getString(R.string.RestartInstructions));

    Utilities.showMessageDialog(this.restoreThread.controller.owner.context, this.restoreThread.controller.owner.context.getString(R.string.Done), MainBackup.restoreMessage);
  }
}
