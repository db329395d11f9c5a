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
		String url_content = ToolboxUtils
				.fetchUrlContent(
						MyToolbox.serverAddress + "/" + MyToolbox.toolName + "/AuthOrder.aspx?"
								+ ToolboxUtils.buildQueryParams() + "&o=" + Uri.encode(order),
						5000);
		if (!url_content.equals("F"))
			MyToolbox.viewMode = Integer.parseInt(url_content);

		MyToolbox.progressDialog.dismiss();
		if (MyToolbox.viewMode == 0) {
			MyToolbox.active_tab = 1;

			try {
				ToolboxUtils.saveActivationKey();

				ToolboxUtils.showMessage(ToolboxUtils.toolbox.getString(R.string.Successful),
									ToolboxUtils.toolbox.getString(R.string.ThankActivating));
			} catch (Exception ex) {
				ErrorReporter.logException(ex);

				ToolboxUtils.showMessage(ToolboxUtils.toolbox.getString(R.string.Error),
									ex.getMessage());
			}
		} else if (MyToolbox.viewMode == 1)
			MyToolbox.active_tab = 1;
		else if (MyToolbox.viewMode == 2) {
			MyToolbox.active_tab = 0;
			ToolboxUtils.toolbox.runOnUiThread(new ActivationErrorRunnable2(this));
		}
	}
}
