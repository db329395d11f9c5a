/*
 * Helper thread that waits in join until the given worker ends, then posts a ShowToastRunnable to
 * the main looper and dismisses the dialog.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Waits, off the UI thread, for a canceled worker to end; then shows the text as a toast and closes
 * the "Canceling" dialog.
 */
class CancelWaitThread extends Thread {
	final Thread worker;
	final Context context;
	final String text;
	final ProgressDialog dialog;

	CancelWaitThread(Thread worker, Context context, String text, ProgressDialog dialog) {
		this.worker = worker;
		this.context = context;
		this.text = text;
		this.dialog = dialog;
	}

	public void run() {
		try {
			worker.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		new Handler(Looper.getMainLooper()).post(new ShowToastRunnable(context, text));
		dialog.dismiss();
	}
}
