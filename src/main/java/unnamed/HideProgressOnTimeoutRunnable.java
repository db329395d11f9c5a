package unnamed;

class HideProgressRunnable2 implements Runnable {
final WatchdogThread owner;

HideProgressRunnable2(WatchdogThread watchdogThread) {
    owner = watchdogThread;
}
public void run() {
	owner.utilities.activity.hideProgress();
}
}
