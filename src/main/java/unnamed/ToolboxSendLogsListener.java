/*
 * Starts sending logs when the Options dialog is confirmed. It stores a wait dialog in the static
 * Logger.progressDialog, then starts a LogcatSender that gets this listener.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.valratro.android.MyBackupRoot.R;
import com.valratro.android.MyToolbox.Options;

final class ToolboxSendLogsListener implements DialogInterface.OnClickListener {
	final Options options;
	ToolboxSendLogsListener(Options options) {
		this.options = options;
	}
	public void onClick(DialogInterface dialog, int which) {
		// Opens an indeterminate wait dialog before the thread starts. The thread dismisses it on
		// both success and failure.
		Logger.progressDialog = ProgressDialog.show(options, options.getString(R.string.PleaseWait), options.getString(R.string.PleaseWait), true);
		// The dialog is assigned before start, so the sender already finds it in
		// Logger.progressDialog when it ends.
		new LogcatSender(this).start();
	}
}
