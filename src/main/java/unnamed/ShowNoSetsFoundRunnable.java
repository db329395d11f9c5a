/*
 * Posted from background work to show an Info message saying no sets were found online. Both
 * strings come from resources.
 */
package unnamed;

import android.content.Context;

import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

/**
 * Shows set not found.
 */
public final class ShowNoSetsFoundRunnable implements Runnable {
	final Context context;

	public ShowNoSetsFoundRunnable(Context context) {
		this.context = context;
	}

	public void run() {

		Utilities.showMessage(context, context
				.getString(R.string.Info), context
				.getString(R.string.ErrorNoFoundSetsOnline));
	}
}
