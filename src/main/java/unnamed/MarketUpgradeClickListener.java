/*
 * Handles the Yes button of the upgrade dialog. Launch mode 0 opens the market details page for
 * MyToolbox.packageName. Any other mode shows a progress dialog, stores it in
 * MyToolbox.progressDialog, and starts an UpgradeDownloadThread to fetch the download link off the
 * UI thread.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.valratro.android.MyBackupRoot.R;
import com.valratro.android.MyToolbox.MyToolbox;

final class MarketUpgradeClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (MyToolbox.launchMode == 0) {

			String target = "market://details?id=" + MyToolbox.packageName;

			ActivationHelper.toolbox.startActivity(new Intent(
					Intent.ACTION_VIEW, Uri.parse(target)));
		} else {
			// The final true makes the progress indeterminate, since no size is known while
			// connecting.
			MyToolbox.progressDialog = ProgressDialog.show(
					ActivationHelper.toolbox,
					ActivationHelper.toolbox.getString(R.string.PleaseWait),
					ActivationHelper.toolbox
							.getString(R.string.ConnectingToSite), true);

			new UpgradeDownloadThread(this).start();
		}
	}
}
