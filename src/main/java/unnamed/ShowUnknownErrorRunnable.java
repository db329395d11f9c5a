/*
 * Posted from background work to show an Error message reporting an unknown error. Both texts come
 * from string resources.
 */
package unnamed;

import android.content.Context;

import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

/**
 * Shows a unknown error.
 */
public final class ShowUnknownErrorRunnable implements Runnable {
	final Context context;

	public ShowUnknownErrorRunnable(Context context) {
		this.context = context;
	}

	public void run() {

		Utilities.showMessage(context, context
				.getString(R.string.Error), context
				.getString(R.string.ErrorUnknown));

	}
}
