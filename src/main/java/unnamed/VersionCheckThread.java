/*
 * Fetches the current-version reply from the server on its own thread and copies several of its
 * fields into MyToolbox state. It decides whether to offer an upgrade, then passes that choice to
 * notifyOnUi unless the activity is finishing. A parse error or a short reply skips the rest of
 * the try block, including the launchMode checks.
 */
package unnamed;

import com.valratro.android.MyToolbox.MyToolbox;

final class VersionCheckThread extends Thread {

	@Override
	public void run() {
		int versions[] = new int[2];
		int versionCode = ActivationHelper.getVersionCode();

		boolean launch_version_dialog = false;
		try {
			String response = ActivationHelper.fetchUrlContent(
					MyToolbox.serverAddress + "/" + MyToolbox.toolName + "/CurrentVersion.aspx?"
							+ ActivationHelper.buildQueryParams(), 8000);
	
			if (!response.equals("")) {
				// Comma-separated values, then "#%", then the notes text (may be empty)
				String[] parts = response.split("#%", -1);
				// Fields 0 and 1 are compared with this build's version code. Fields 3, 7 and 13
				// go to lastResult, viewMode and pageCount. A reply with fewer than 14 fields
				// throws, and the exception is logged.
				String[] fields = parts[0].split(",");
				versions[0] = Integer.parseInt(fields[0]);
				versions[1] = Integer.parseInt(fields[1]);
				MyToolbox.lastResult = Integer.parseInt(fields[3]);
				MyToolbox.viewMode = Integer.parseInt(fields[7]);
				MyToolbox.pageCount = Integer.parseInt(fields[13]);
	
				// If the reply has no "#%" marker, parts has only one element and this line
				// throws.
				MyToolbox.pendingMessage = parts[1];
	
				// A -1 in field 0 leaves the flag false. For example, with versionCode 10, a reply
				// of 12,11 has both fields above 10, so the dialog shows and selectedTab becomes
				// 1. A reply of 12,9 only shows the dialog.
				if (versions[0] != -1) {
					if (versions[0] > versionCode) {
						if (versions[1] > versionCode) {
							launch_version_dialog = true;
							MyToolbox.selectedTab = 1;
						} else {
							launch_version_dialog = true;
						}
					} else
						launch_version_dialog = false;
				}
			} else
				MyToolbox.updating = true;
			
			// launchMode 4 suppresses the upgrade dialog whatever the reply said.
			if (MyToolbox.launchMode == 4)
				launch_version_dialog = false;
			
			if (MyToolbox.launchMode == 3)
				ActivationHelper.checkLicenseState();

			if ((MyToolbox.launchMode == 0) && (MyToolbox.pageCount == 1)) {
				ActivationHelper.startNetworkThread();
			}
		} catch (Exception ex) {
			Logger.logException(ex);
		}

		// This runs even after an exception, so notifyOnUi gets whatever value
		// launch_version_dialog held at that point.
		if (ActivationHelper.toolbox.isFinishing() == false)
			ActivationHelper.notifyOnUi(launch_version_dialog);
	}

}
