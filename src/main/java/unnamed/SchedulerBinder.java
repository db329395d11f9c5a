/*
 * Binder that keeps only the SchedulerService it was created for.
 */
package unnamed;

import android.os.Binder;

import com.valratro.android.MyBackupPro.SchedulerService;

public class SchedulerBinder extends Binder {
    final SchedulerService service;

    public SchedulerBinder(SchedulerService service) {
        this.service = service;
    }
}
