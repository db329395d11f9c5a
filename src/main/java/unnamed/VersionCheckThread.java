package unnamed;

import com.valratro.android.MyToolbox.MyToolbox;

final class VersionCheckThread extends Thread {

	@Override
	public void run() {
		int found_genesis_list[] = new int[2];
		int versionCode = ActivationHelper.getVersionCode();

		boolean launch_version_dialog = false;
		try {
			String url_content = ActivationHelper.fetchUrlContent(
					MyToolbox.serverAddress + "/" + MyToolbox.toolName + "/CurrentVersion.aspx?"
							+ ActivationHelper.buildQueryParams(), 8000);
	
			if (!url_content.equals("")) {
				// Comma-separated values, then "#%", then the notes text (may be empty)
				String[] arr_str = url_content.split("#%", -1);
				String _str = arr_str[0];
				String[] _arr_str = _str.split(",");
				found_genesis_list[0] = Integer.parseInt(_arr_str[0]);
				found_genesis_list[1] = Integer.parseInt(_arr_str[1]);
				MyToolbox.lastResult = Integer.parseInt(_arr_str[3]);
				MyToolbox.viewMode = Integer.parseInt(_arr_str[7]);
				MyToolbox.pageCount = Integer.parseInt(_arr_str[13]);
	
				MyToolbox.pendingMessage = arr_str[1];
	
				if (found_genesis_list[0] != -1) {
					if (found_genesis_list[0] > versionCode) {
						if (found_genesis_list[1] > versionCode) {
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

		if (ActivationHelper.toolbox.isFinishing() == false)
			ActivationHelper.notifyOnUi(launch_version_dialog);
	}

}
