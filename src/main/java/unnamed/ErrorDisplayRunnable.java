/*
 * Shows an error dialog on the worker owner's activity when run: the ErrorViewData text followed
 * by the exception message, which reads null when the exception has none.
 */
package unnamed;

import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

class ErrorDisplayRunnable implements Runnable
{
	final HtmlExportThread worker;
	final Exception error;
	
	ErrorDisplayRunnable(final HtmlExportThread worker, final Exception error)
	{
		this.worker = worker;
		this.error = error;
	}

	public void run()
	{
		Utilities.showMessage(
				worker.owner.activity, 
				worker.owner.activity.getString(R.string.Error), 
				worker.owner.activity.getString(R.string.ErrorViewData) + error.getMessage()
				);
	}
}
