/*
 * Posted from background work to show a message dialog titled Error that reports a failed network
 * download. The texts come from string resources.
 */
package unnamed;

import android.content.Context;

import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

/**
 * Shows a network download error.
 */
public final class ShowNetworkDownloadErrorRunnable implements Runnable {
	final Context context;

	public ShowNetworkDownloadErrorRunnable(Context context) {
		this.context = context;
	}

	public void run() {

		Utilities.showMessage(context, context
				.getString(R.string.Error), context
				.getString(R.string.ErrorNetworkDownload));

	}
}
