/*
 * Posted from background work to show a message dialog titled Error, saying that metadata was not
 * found. Both texts come from string resources.
 */
package unnamed;

import android.content.Context;

import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

/**
 * Shows a metadata not found error.
 */
public final class ShowMetaDataNotFoundRunnable implements Runnable {
	final Context context;

	public ShowMetaDataNotFoundRunnable(Context context) {
		this.context = context;
	}

	public void run() {

		Utilities.showMessage(context, context
				.getString(R.string.Error), context
				.getString(R.string.MetaDataNotFound));

	}
}
