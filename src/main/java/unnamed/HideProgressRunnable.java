package unnamed;

/**
 * Posted to the UI thread by CheckVersionThread to hide the activity's progress indicator once the
 * check ends.
 */
class HideProgressRunnable implements Runnable {
final CheckVersionThread owner;

HideProgressRunnable(CheckVersionThread checkVersionThread) {
    owner = checkVersionThread;
}
public void run() {
	owner.utilities.activity.hideProgress();
}
}
