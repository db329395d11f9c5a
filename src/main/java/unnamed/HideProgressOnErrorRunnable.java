package unnamed;

class HideProgressRunnable3 implements Runnable {
final WatchdogThread owner;

HideProgressRunnable3(WatchdogThread watchdogThread) {
    owner = watchdogThread;
}
public void run() {
	owner.utilities.activity.hideProgress();
}
}
