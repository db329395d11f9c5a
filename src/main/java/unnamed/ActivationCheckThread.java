package unnamed;

import com.valratro.android.MyToolbox.MyToolbox;

final class ActivationCheckThread extends Thread {
	public void run() {

			if (MyToolbox.active_tab == 0 && MyToolbox.sdk_version >= 3) {
				try {
					ToolboxUtils.toolbox.getSqliteVersion();
				} catch (Exception ex) {
					System.out.print(ex);
				}
			}
	}
}
