package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

/**
 * Handles the upgrade button by choosing a route from MainBackup.buildMode: site package, site
 * query, market, or a fallback for any other mode. Every route except opening the market shows a
 * blocking progress dialog, stored in MainBackup.progressDialog. It then starts a worker thread,
 * so utilities.requestUpgrade runs off the UI thread. Each worker builds its URL from
 * upgradeSitePath.
 */
public class UpgradeClickListener implements DialogInterface.OnClickListener {

	final Utilities utilities;

	public UpgradeClickListener(Utilities utilitesObject) {
		this.utilities = utilitesObject;
	}

	public void onClick(DialogInterface dialog, int item) {

		if (MainBackup.buildMode == ModeConstants2.MODE_SITE_PACKAGE.intValue()) {
			MainBackup.progressDialog = ProgressDialog.show(utilities.context, utilities.context.getString(R.string.PleaseWait),
					utilities.context.getString(R.string.ConnectingToSite), true);
			(new UpgradeFromSiteThread(this)).start();
		} else if (MainBackup.buildMode == ModeConstants2.MODE_SITE_QUERY.intValue()) {
			MainBackup.progressDialog = ProgressDialog.show(utilities.context,
					utilities.context.getString(R.string.PleaseWait),
					utilities.context.getString(R.string.ConnectingToSite), true);
			(new UpgradeWithQueryThread(this)).start();
		} else if (MainBackup.buildMode == ModeConstants2.MODE_MARKET.intValue()) {
			// In market mode, editions 0 to 2 open the market page for a fixed package name rather
			// than marketPackageName. Edition 3 goes to the site with the version query instead.
			// Any other edition does nothing.
			if (MainBackup.edition == 0 || MainBackup.edition == 1 || MainBackup.edition == 2) {
				Context context = utilities.context;
				Uri marketUri = Uri
						.parse("market://details?id=" + "com.valratro.android.MyBackupRoot");
				context.startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
			} else if (MainBackup.edition == 3) {
				MainBackup.progressDialog = ProgressDialog.show(utilities.context,
						utilities.context.getString(R.string.PleaseWait),
						utilities.context.getString(R.string.ConnectingToSite), true);
				(new UpgradeRetryThread(this)).start();
			}
		} else {
			// Any build mode not matched above lands here.
			MainBackup.progressDialog = ProgressDialog.show(utilities.context,
					utilities.context.getString(R.string.PleaseWait),
					utilities.context.getString(R.string.ConnectingToSite), true);
			(new UpgradeFallbackThread(this)).start();
		}
	}
}
