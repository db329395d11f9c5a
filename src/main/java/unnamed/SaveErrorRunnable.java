package unnamed;

import com.valratro.android.MyBackupRoot.R;

class SaveErrorRunnable implements Runnable {

     final BackupOperation task;

 SaveErrorRunnable(BackupOperation task) {
         this.task = task;
     }

 /**
  * The text depends on destination: 0 means saving to storage and 1 means uploading. Any other
  * value shows nothing.
  */
 public void run() {
	    	if (task.destination == 0)
	    	{
	    		task.backup.utilities.showAlert(task.backup.context,task.backup.context.getString(R.string.Error), task.backup.context.getString(R.string.UnableSaveSD) + ":" + task.errorDetail);
	    	}
	    	else if (task.destination == 1)
	    	{
	            task.backup.utilities.showAlert(task.backup.context,task.backup.context.getString(R.string.Error), task.backup.context.getString(R.string.UnableUpload) + ":" + task.errorDetail);
	    	}

	    }

	}
