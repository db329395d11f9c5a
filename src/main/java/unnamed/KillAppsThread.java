/*
 * Expects the progress dialog to be shown already, and dismisses it both on the early exit and at
 * the normal end. It goes through user apps, then system apps. Each checked AppItem is shown in
 * the progress and then passed by package name to killProcessesMatching. The closing alert uses
 * toolbox as its listener.
 */
package unnamed;

import android.app.ProgressDialog;

import com.valratro.android.MyBackupRoot.R;
import com.valratro.android.MyToolbox.AppItem;
import com.valratro.android.MyToolbox.MyToolbox;

/**
 * Closes the running processes of the checked apps through su, one app after the other, and
 * reports the apps it went through.
 */
public class KillAppsThread extends Thread {
	final ProgressDialog progressDialog;

	public KillAppsThread(ProgressDialog progressDialog) {
		this.progressDialog = progressDialog;
	}

	public void run() {
		MyToolbox toolbox = ActivationHelper.toolbox;
		// If hasNetworkAccess returns false, nothing is killed and only the error alert is shown.
		if (!ActivationHelper.hasNetworkAccess()) {
			progressDialog.dismiss();
			ActivationHelper.showMessage(toolbox.getString(R.string.Error),
					toolbox.getString(R.string.NoRootAccess));
			return;
		}

		String names = ActivationHelper.getCheckedAppNames();
		AppItem[][] groups = { MyToolbox.userApps, MyToolbox.systemApps };
		// total counts the lines of names; "".split("\n") still yields one element, so total is at
		// least 1.
		int total = names.split("\n").length;
		int done = 0;
		for (int g = 0; g < groups.length; g++) {
			for (int i = 0; i < groups[g].length; i++) {
				if (groups[g][i].isChecked()) {
					// done is reported before each kill, so with 3 apps the calls show 0, 1 and 2,
					// and the final call after the loops shows 3.
					ActivationHelper.updateProgress(progressDialog, groups[g][i].displayName, total, done);
					ActivationHelper.killProcessesMatching(groups[g][i].appPackage);
					done++;
				}
			}
		}
		ActivationHelper.updateProgress(progressDialog, "", total, done);
		progressDialog.dismiss();
		ActivationHelper.showAlertWithListener(toolbox.getString(R.string.Done),
				toolbox.getString(R.string.AppsKilled) + "\n\n" + names, toolbox);
	}
}
