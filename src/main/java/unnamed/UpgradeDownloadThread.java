/*
 * Thread started by MarketUpgradeClickListener. It builds the download-link address from the
 * server address, tool name and ActivationHelper.buildQueryParams, then posts it through
 * showDialogOnUi to open on the UI thread.
 */
package unnamed;

import com.valratro.android.MyToolbox.MyToolbox;

class UpgradeDownloadThread extends Thread {
	final MarketUpgradeClickListener upgradeListener;

	UpgradeDownloadThread(MarketUpgradeClickListener upgradeListener) {
		this.upgradeListener = upgradeListener;
	}

	@Override
	public void run() {

		// Only a leading "https:" is added here, so MyToolbox.serverAddress must supply the // and
		// host part.
		ActivationHelper.showDialogOnUi("Upgrade MyToolbox", "https:"
				+ MyToolbox.serverAddress + "/" + MyToolbox.toolName
				+ "/" + "GetFileLink.aspx?"
				+ ActivationHelper.buildQueryParams());
	}
}
