/*
 * Shows an error alert for a backup that failed to save, with the text chosen by backupTarget.
 * Target 0 uses the UnableSaveSD text and target 1 the UnableUpload text, each followed by a colon
 * and errorDetail. Any other target shows nothing.
 */
package unnamed;

import com.valratro.android.MyBackupRoot.R;

class SaveErrorRunnable implements Runnable {

     final BackupOperation task;

 SaveErrorRunnable(BackupOperation task) {
         this.task = task;
     }

 public void run() {
	    	if (task.backupTarget == 0)
	    	{
	    		task.mainBackup.utilities.showAlert(task.mainBackup.context,task.mainBackup.context.getString(R.string.Error), task.mainBackup.context.getString(R.string.UnableSaveSD) + ":" + task.errorDetail);
	    	}
	    	else if (task.backupTarget == 1)
	    	{
	            task.mainBackup.utilities.showAlert(task.mainBackup.context,task.mainBackup.context.getString(R.string.Error), task.mainBackup.context.getString(R.string.UnableUpload) + ":" + task.errorDetail);
	    	}

	    }

	}
