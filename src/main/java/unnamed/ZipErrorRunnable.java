/*
 * Posted from RestoreWorker. It opens the error message box, reaching the context through
 * worker.owner.mainBackup.
 */
package unnamed;

import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

/**
 * Shows, on the UI thread, that the set's archive could not be unpacked.
 */
class ZipErrorRunnable implements Runnable
{
	final RestoreWorker worker;

	ZipErrorRunnable(RestoreWorker worker)
	{
		this.worker = worker;
	}

	public void run()
	{
		Utilities.showMessage(worker.owner.mainBackup.context, worker.owner.mainBackup.context.getString(R.string.Error),
				worker.owner.mainBackup.context.getString(R.string.ErrorZipFile));
	}
}
