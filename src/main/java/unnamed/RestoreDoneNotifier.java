/*
 * Runnable that reports the end of a restore, using the state held by the worker's restoreTask.
 */
package unnamed;

import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

class RestoreDoneNotifier implements Runnable {

	final DataRestoreThread worker;

	RestoreDoneNotifier(final DataRestoreThread worker) {
		this.worker = worker;
	}

	@Override
	public void run() {
		// When hasOtherData is set, two line breaks are appended to extraWarning and the restart
		// instructions are shown. The Done message that follows then displays the accumulated
		// extraWarning text.
		if (this.worker.restoreTask.hasOtherData) {
			this.worker.restoreTask.extraWarning += this.worker.restoreTask.backup.context.getString(R.string.BreakLine)
					+ this.worker.restoreTask.backup.context.getString(R.string.BreakLine);
			Utilities.showMessage(this.worker.restoreTask.backup.context, this.worker.restoreTask.backup.context.getString(R.string.Info),
					this.worker.restoreTask.backup.context.getString(R.string.RestartInstructions));
		}
		Utilities.showMessage(this.worker.restoreTask.backup.context, this.worker.restoreTask.backup.context.getString(R.string.Done),
				this.worker.restoreTask.extraWarning);
	}
}
