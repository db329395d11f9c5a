package unnamed;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

/**
 * Posted after copyApksToSystem. Shows the restart instructions first, then the Done dialog with
 * restoreMessage as it stands when this task runs.
 */
class RestartInstructionsTask
implements Runnable
{
  final RestoreThread restoreThread;

  RestartInstructionsTask(RestoreThread restoreThread)
  {
    this.restoreThread = restoreThread;
  }

  @Override
  public void run() {
    Utilities.showAlert(this.restoreThread.controller.owner.context, this.restoreThread.controller.owner.context.getString(R.string.Info), this.restoreThread.controller.owner.context.getString(R.string.RestartInstructions));

    // restoreMessage is read when this task runs. By then RestoreThread has already appended the app
    // results.
    Utilities.showMessageDialog(this.restoreThread.controller.owner.context, this.restoreThread.controller.owner.context.getString(R.string.Done), MainBackup.restoreMessage);
  }
}
