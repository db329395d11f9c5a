/*
 * Runnable that hides the progress indicator by calling hideProgress on owner.utilities.activity
 * of its WatchdogThread.
 */
package unnamed;

class HideProgressOnTimeoutRunnable implements Runnable {
final WatchdogThread owner;

HideProgressOnTimeoutRunnable(WatchdogThread watchdogThread) {
    owner = watchdogThread;
}
public void run() {
	owner.utilities.activity.hideProgress();
}
}
