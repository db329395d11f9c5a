package unnamed;

import android.app.ProgressDialog;

/**
 * Wraps a ProgressDialog so that a worker thread can post its show() call to the UI thread.
 */
public final class ShowDialogRunnable implements Runnable {
	final ProgressDialog dialog;

	public ShowDialogRunnable(ProgressDialog dialog) {
		this.dialog = dialog;
	}

	public void run() {
		this.dialog.show();
	}
}
