package unnamed;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows the given text as a long toast. Because it is a Runnable, worker threads can post it to
 * the UI thread.
 */
public final class ShowToastRunnable implements Runnable {
	final Context context;
	final String text;

	public ShowToastRunnable(Context context, String text) {
		this.context = context;
		this.text = text;
	}

	public void run() {

		Toast.makeText(this.context, this.text, Toast.LENGTH_LONG).show();

	}
}
