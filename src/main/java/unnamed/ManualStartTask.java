/*
 * Starts the scheduler service's work by hand. It acts only if the service is not yet marked
 * started, and then marks it, handles a null intent and launches the worker.
 */
package unnamed;

import android.util.Log;

import com.valratro.android.MyBackupPro.SchedulerService;

public class ManualStartTask implements Runnable {
    final SchedulerService service;

    public ManualStartTask(SchedulerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (!SchedulerService.isStarted(service)) {
            Log.d(AppLog.tag, "onStartCommand called manually");
            // The flag is set before the work begins, so a second run does nothing.
            SchedulerService.setStarted(service, true);
            SchedulerService.handleIntent(service, null);
            SchedulerService.launchWorker(service);
        }
    }
}
