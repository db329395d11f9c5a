/*
 * Sends the entered text to the server's AuthOrder.aspx page, then stores a numeric reply in
 * MyToolbox.viewMode. It then closes the progress dialog that ActivationClickListener2 opened and
 * acts on viewMode. A value of 0 saves the activation key and reports success, 1 only sets
 * activeTab, and 2 resets activeTab and shows the error on the UI thread.
 */
package unnamed;

import android.net.Uri;

import com.valratro.android.MyBackupRoot.R;
import com.valratro.android.MyToolbox.MyToolbox;

class AuthorizationThread extends Thread {
	final ActivationClickListener2 parent;
	final String order;

	AuthorizationThread(ActivationClickListener2 thisparent, String otherorder) {
		parent = thisparent;
		order = otherorder;
	}

	public void run() {
		String url_content = ActivationHelper
				.fetchUrlContent(
						MyToolbox.serverAddress + "/" + MyToolbox.toolName + "/AuthOrder.aspx?"
								+ ActivationHelper.buildQueryParams() + "&o=" + Uri.encode(order),
						5000);
		// "F" and a reply that is no number (none when the server can't be reached) leave viewMode
		// as it was.
		try {
			if (!url_content.equals("F"))
				MyToolbox.viewMode = Integer.parseInt(url_content);
		} catch (NumberFormatException ex) {
			Logger.logException(ex);
		}

		// The dialog is dismissed before any branch runs, so it always closes. A viewMode other
		// than 0, 1 or 2 does nothing more.
		MyToolbox.progressDialog.dismiss();
		if (MyToolbox.viewMode == 0) {
			MyToolbox.activeTab = 1;

			try {
				ActivationHelper.saveActivationKey();

				ActivationHelper.showMessage(ActivationHelper.toolbox.getString(R.string.Successful),
									ActivationHelper.toolbox.getString(R.string.ThankActivating));
			} catch (Exception ex) {
				// If the save fails, the exception's message is shown under the Error title in
				// place of the thanks.
				Logger.logException(ex);

				ActivationHelper.showMessage(ActivationHelper.toolbox.getString(R.string.Error),
									ex.getMessage());
			}
		} else if (MyToolbox.viewMode == 1)
			MyToolbox.activeTab = 1;
		else if (MyToolbox.viewMode == 2) {
			MyToolbox.activeTab = 0;
			ActivationHelper.toolbox.runOnUiThread(new ActivationErrorRunnable2(this));
		}
	}
}
