/*
 * Runnable that shows a Done message dialog with the BackupOperation's resultMessage, read when
 * the task runs rather than when it is built.
 */
package unnamed;

import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

class DoneMessageTask
implements Runnable
{
  final BackupOperation backupOperation;

  DoneMessageTask(BackupOperation backupOperation)
  {
    this.backupOperation = backupOperation;
  }

  @Override
  public void run()
  {
    Utilities.showMessageDialog(this.backupOperation.mainBackup.context, this.backupOperation.mainBackup.context.getString(R.string.Done), this.backupOperation.resultMessage);
  }
}
