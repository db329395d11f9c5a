/*
 * Shows the upgrade dialog when asked to. Then, if MyToolbox.pendingMessage is non-empty and
 * lastResult is 1, it shows that message under the Notes title.
 */
package unnamed;

import com.valratro.android.MyBackupRoot.R;
import com.valratro.android.MyToolbox.MyToolbox;

final class UpgradeNotesRunnable implements Runnable {
	final boolean launch_version_dialog;

	UpgradeNotesRunnable(boolean launchVersionDialog) {
		launch_version_dialog = launchVersionDialog;
	}

	public void run() {
		if (launch_version_dialog)
			ActivationHelper.showUpgradeDialog(
					ActivationHelper.toolbox.getString(R.string.Upgrade), 
					ActivationHelper.toolbox.getString(R.string.NewerVersionInstallIt));

		// The null check comes first, so equals is never called on a null pendingMessage. The
		// upgrade dialog and the notes may both appear, one after the other.
		if ((MyToolbox.pendingMessage != null) && (!MyToolbox.pendingMessage.equals(""))
				&& (MyToolbox.lastResult == 1)) {
			ActivationHelper.showMessageOnUi(
					ActivationHelper.toolbox.getString(R.string.Notes),
					MyToolbox.pendingMessage);
		}
	}
}
