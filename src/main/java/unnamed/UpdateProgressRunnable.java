package unnamed;

import android.app.ProgressDialog;

/**
 * Updates progress, message, and/or max of a progress dialog.
 */
public final class UpdateProgressRunnable implements Runnable {
	final String message;
	final ProgressDialog dialog;
	final int progress;
	final int max;

	public UpdateProgressRunnable(String message, ProgressDialog dialog,
			int progress, int max) {
		this.message = message;
		this.dialog = dialog;
		this.progress = progress;
		this.max = max;
	}

	public void run() {
		if (!message.equals(""))
			dialog.setMessage(message);
		// if not set to -1, update.
		if (progress != -1)
			dialog.setProgress(progress);
		// Example: ("", dialog, 40, -1) sets progress to 40 and keeps the current message and
		// maximum.
		if (max != -1)
			dialog.setMax(max);
	}
}
