/*
 * Runs one scheduled backup on its own thread. It creates a MainBackup for the service's schedule
 * id and records the id in the shared schedsList. It then checks, in turn, for a scheduler already
 * running, the AC-only setting and a remote backup running, before it loads the schedule and
 * starts a BackupPlanner. Each early stop sets scheduleStopped and calls stopSchedule, and
 * exceptions are logged as the schedule result before a stop.
 */
package unnamed;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.SchedulerService;
import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

import java.util.Calendar;
import java.util.Objects;

public class SchedulerThread extends Thread {

    final SchedulerService service;

    public SchedulerThread(SchedulerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            // Stored on the service because every later step and the error handler reach utilities
            // through it.
            service.mainBackup = new MainBackup(service.context, null,
                    service.scheduleId);
            AppLog.logDebug("SchedsList.add(" + service.scheduleId + ")");
            // Added before any check, so the id is listed even when the schedule stops at once.
            MainBackup.schedsList.add(service.scheduleId);
            // Thrown so that the catch block logs the message as the result and then stops the
            // schedule.
            if (service.mainBackup.utilities.isSchedulerRunning())
                throw new Exception(
                        service.context
                                .getString(R.string.SchedulerAlreadyRunning));
            // With the setting on and no AC power, the reason is logged as the schedule result and
            // the schedule stops without backing up.
            if (MainBackup.runScheduleOnAcOnly && !service.mainBackup.utilities.isOnAcPower(service.context)) {
                AppLog.logDebug("Stopping schedule: run schedule on AC power only is checked."
                        + service.scheduleId);
                service.mainBackup.utilities.logScheduleResult(
                        service.context,
                        service.scheduleId,
                        service.context
                                .getString(R.string.runSchedonAConly),
                        "Replace", BackupMode.scheduled);
                service.mainBackup.scheduleStopped = true;
                service.mainBackup.utilities.stopSchedule(service.scheduleId,
                        service.context, BackupMode.scheduled);
                return;
            }
            // Unlike the AC-power stop, this stop logs no schedule result.
            if (MainBackup.remoteBackupRunning) {
                AppLog.logDebug("RemoteBackupIsRunning stopping schedule:"
                        + service.scheduleId);
                service.mainBackup.scheduleStopped = true;
                service.mainBackup.utilities.stopSchedule(service.scheduleId,
                        service.context, BackupMode.scheduled);
            } else {
                service.mainBackup.scheduleStopped = false;
                // Shared static state is reset for this run: the processed count goes to zero and
                // the temp folder sits under basePath.
                MainBackup.processedCount = 0;
                MainBackup.tempFolder = MainBackup.basePath
                        + "/valratro/MyBackup/tempSched/";
                Calendar c = Calendar.getInstance();
                service.dayOfWeek = c.get(Calendar.DAY_OF_WEEK);

                // On false, the schedule is stopped instead of backed up.
                if (SchedulerService.tryLoadSchedule(service)) {
                    MainBackup.maxFiles = service.backupMaxFiles;
                    BackupPlanner t = new BackupPlanner(Objects
                            .requireNonNull(service.mainBackup), 1,
                            service.backupLocation, "B", BackupMode.scheduled);
                    t.startBackup();
                } else {
                    AppLog.logDebug("Schedule not sunday stopping:"
                            + service.scheduleId);
                    service.mainBackup.scheduleStopped = true;

                    service.mainBackup.utilities.stopSchedule(service.scheduleId,
                            service.context, BackupMode.scheduled);
                }
            }
        } catch (Exception e) {
            try {
                AppLog.logException(e, "e");
                // The logged text is the ErrorInitializingScheduler string, a colon, then the
                // exception message.
                service.mainBackup.utilities.logScheduleResult(service.context,
                        service.scheduleId, service.context
                                .getString(R.string.ErrorInitializingScheduler)
                                + ":" + e.getMessage(), "Replace", BackupMode.scheduled);
            } catch (Exception ex) {
                // The finally block still runs before this return, so the schedule is stopped even
                // if logging failed.
                return;
            } finally {
                if (!service.mainBackup.utilities.isSchedulerRunning())
                    service.mainBackup.scheduleStopped = true;
                AppLog.logDebug("Schedule stopping regularly:" + service.scheduleId);
                service.mainBackup.utilities.stopSchedule(service.scheduleId, service.context, BackupMode.scheduled);
            }
        }
    }
}
