/*
 * Runnable that calls hideProgress on the activity reached through the owning WatchdogThread's
 * utilities.
 */
package unnamed;

class HideProgressOnErrorRunnable implements Runnable {
final WatchdogThread owner;

HideProgressOnErrorRunnable(WatchdogThread watchdogThread) {
    owner = watchdogThread;
}
public void run() {
	owner.utilities.activity.hideProgress();
}
}
