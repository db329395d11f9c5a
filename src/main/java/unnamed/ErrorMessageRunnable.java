package unnamed;

import com.valratro.android.MyBackupRoot.R;

class ErrorMessageRunnable implements Runnable {

     final BackupOperation task;

    final String message;

 ErrorMessageRunnable(BackupOperation task, String message) {
         this.task = task;
         this.message = message;
     }

 public void run() {
	    	// Only destination 1 shows the alert. Other destinations drop the message.
	    	if (task.destination == 1)
	            task.backup.utilities.showAlert(task.backup.context,task.backup.context.getString(R.string.Error), message);

    }
}
