package unnamed;

import android.content.Context;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

/**
 * Shows an info message saying a set could not be retrieved. After a blank line it adds
 * MainBackup.currentLocationPath, read when run() executes rather than at construction.
 */
public final class ShowErrorGettingSetRunnable implements Runnable {
	final Context context;

	public ShowErrorGettingSetRunnable(Context context) {
		this.context = context;
	}

	public void run() {
		Utilities.showMessage(context, context
				.getString(R.string.Info), context
				.getString(R.string.ErrorGettingSet) + "\n\n"+context.getString(R.string.CurrentLocationPath)+" " + MainBackup.currentLocationPath);
	}
}
