package unnamed;

import com.valratro.android.MyBackupRoot.R;

/**
 * Shows the given message as an error alert, but only when the operation's backupTarget is 1; for
 * any other target it does nothing.
 */
class ErrorMessageRunnable implements Runnable {

     final BackupOperation task;

    final String message;

 ErrorMessageRunnable(BackupOperation task, String message) {
         this.task = task;
         this.message = message;
     }

 public void run() {
	    	if (task.backupTarget == 1)
	            task.mainBackup.utilities.showAlert(task.mainBackup.context,task.mainBackup.context.getString(R.string.Error), message);

    }
}
