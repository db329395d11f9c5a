/*
 * Runnable that shows an Error alert built from the ErrorBackup text followed by the stored
 * exception's message.
 */
package unnamed;

import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

class ErrorMessageTask
implements Runnable
{
  final BackupOperation backupOperation;
  final Exception exception;

  ErrorMessageTask(BackupOperation backupOperation, Exception exception)
  {
    this.backupOperation = backupOperation;
    this.exception = exception;
  }

  @Override
  public void run() {
    // String concatenation turns a null exception message into the text "null" after ErrorBackup.
    Utilities.showAlert(this.backupOperation.mainBackup.context, this.backupOperation.mainBackup.context.getString(R.string.Error), this.backupOperation.mainBackup.context.getString(R.string.ErrorBackup) + this.exception.getMessage());
  }
}
