/*
 * Runnable that shows an error dialog for a failed restore, using the exception handed to it at
 * construction.
 */
package unnamed;

import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

class RestoreErrorNotifier implements Runnable {

	final DataRestoreThread worker;
	final Exception e;

	RestoreErrorNotifier(final DataRestoreThread worker, final Exception ex) {
		this.worker = worker;
		this.e = ex;
	}

	@Override
	public void run() {
		// The exception message is appended directly after the error text, so a null message
		// appears as the word null.
		Utilities.showMessage(this.worker.restoreTask.backup.context, this.worker.restoreTask.backup.context.getString(R.string.Error),
				this.worker.restoreTask.backup.context.getString(R.string.ErrorRestore) + this.e.getMessage());
	}

}
