/*
 * Shows a failed restore as an error message: the ErrorRestore text followed by the exception's
 * message. Each constructor only finds the MainBackup to report through.
 */
package unnamed;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupRoot.R;

class RestoreErrorRunnable implements Runnable
{
	final MainBackup backup;
	final Exception error;
	RestoreErrorRunnable(ContactsBookmarksRestoreThread parent, Exception error)
	{
		this.backup = parent.parent.backup;
		this.error = error;
	}

	// RestoreWorker's failures (fetching or reading a set) are shown the same way.
	RestoreErrorRunnable(RestoreWorker worker, Exception error)
	{
		this.backup = worker.owner.mainBackup;
		this.error = error;
	}
	
	public void run()
	{
		// Concatenating a null message appends the text "null".
		backup.utilities.showMessage(backup.context, backup.context.getString(R.string.Error),
				backup.context.getString(R.string.ErrorRestore)+error.getMessage());
	}
	
}
