/*
 * Runs on its own thread and, when activeTab is 0 and sdkVersion is at least 3, calls
 * getSqliteVersion and prints any exception it throws.
 */
package unnamed;

import com.valratro.android.MyToolbox.MyToolbox;

final class ActivationCheckThread extends Thread {
	public void run() {

			if (MyToolbox.activeTab == 0 && MyToolbox.sdkVersion >= 3) {
				try {
					ActivationHelper.getSqliteVersion();
				} catch (Exception ex) {
					System.out.print(ex);
				}
			}
	}
}
