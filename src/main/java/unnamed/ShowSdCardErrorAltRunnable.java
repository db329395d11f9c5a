/*
 * Posted from background work to show an Error message about a storage card input/output failure.
 * The text is the same ErrorIOSD resource as in ShowSdCardErrorRunnable.
 */
package unnamed;

import android.content.Context;

import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

/**
 * Shows a bad sd card error.
 */
public final class ShowSdCardErrorAltRunnable implements Runnable {
	final Context context;

	public ShowSdCardErrorAltRunnable(Context context) {
		this.context = context;
	}

	public void run() {

		Utilities.showMessage(context, context
				.getString(R.string.Error), context
				.getString(R.string.ErrorIOSD));

	}
}
