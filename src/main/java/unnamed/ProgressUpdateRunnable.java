/*
 * Applies a change to a ProgressDialog. An empty message, or -1 for progress or max, leaves that
 * part unchanged.
 */
package unnamed;

import android.app.ProgressDialog;

final class ProgressUpdateRunnable implements Runnable {
	final String message;
	final ProgressDialog progressDialog;
	final int progress;
	final int max;
	
	ProgressUpdateRunnable(String my_message, ProgressDialog my_progressDialog,
			int my_progress, int my_max) {
		message = my_message;
		progressDialog = my_progressDialog;
		progress = my_progress;
		max = my_max;
	}

	public void run() {
		if (!message.equals(""))
			progressDialog.setMessage(message);
		
		// For example, progress 40 with max -1 moves the bar to 40 and keeps the old maximum.
		if (progress != -1)
			progressDialog.setProgress(progress);
		
		if (max != -1)
			progressDialog.setMax(max);				
	}
}
