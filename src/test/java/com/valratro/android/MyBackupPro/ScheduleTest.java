/*
 * Exercises scheduled backups: the Schedule menu (press 4) builds a schedule through dialogs, and
 * fire() plays its alarm by taking the pending intent from the shadow AlarmManager, passing it to
 * RepeatingAlarm and returning the service it started. Each test then runs SchedulerService with
 * that intent and polls the schedule's stored fields through getScheduleFields until the run
 * leaves its result. The @Before step loads DataBackupTest's rows and starts the app, so each test
 * begins with the same source data. Field 4 stays empty until a run ends, and field 7 holds a
 * refusal or error text.
 */
package com.valratro.android.MyBackupPro;

import static com.valratro.android.MyBackupPro.DataBackupTest.button;
import static com.valratro.android.MyBackupPro.DataBackupTest.next;
import static com.valratro.android.MyBackupPro.DataBackupTest.pick;
import static com.valratro.android.MyBackupPro.DataBackupTest.press;
import static com.valratro.android.MyBackupPro.DataBackupTest.start;
import static com.valratro.android.MyBackupPro.DataBackupTest.today;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.valratro.android.MyBackupRoot.R;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

	MyBackup backup;

	@Before
	public void rows() throws Exception {
		// Rows for the backup to read, loaded before the app starts.
		new DataBackupTest().rows();
		backup = start();
	}

	static ShadowAlarmManager alarms() {
		return shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
	}

	static String[] row(MyBackup backup, int id) {
		// One schedule's stored fields by id; these tests read 1 as the ticked items, 4 as the
		// last run's result, 5 as its summary, 7 as the error text, 8 and 9 as the hour and
		// minute, 10 as the enabled flag and 12 as the set's name.
		return backup.mainBackup.utilities.getScheduleFields(id);
	}

	/** Schedule -> (none yet) Local -> Contacts and APNs -> the form's Schedule; the new id. */
	static int addDaily(MyBackup backup) throws Exception {
		// Items 0 and 4, which the first test expects to come back as Contacts and APNs.
		return addDaily(backup, 0, 4);
	}

	/** The same with these entries of the schedule's list ticked. */
	static int addDaily(MyBackup backup, int... items) throws Exception {
		press(backup, 4);
		AlertDialog where = ShadowAlertDialog.getLatestAlertDialog();
		// Entry 0 of the first dialog chooses local storage and leads to the item list.
		pick(where, 0);
		AlertDialog list = next(where);
		for (int item : items)
			pick(list, item);
		button(list, DialogInterface.BUTTON_POSITIVE);
		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		button(form, DialogInterface.BUTTON_POSITIVE);
		// Polls until ScheduleSet is shown, then reads the new id from getScheduleList()[1], a
		// Hashtable whose key 0 holds the first schedule's id.
		AccountJobsTest.until(() -> StartupTest.shown(backup.getString(R.string.ScheduleSet)));
		return (Integer) ((java.util.Hashtable) backup.mainBackup.utilities.getScheduleList()[1]).get(0);
	}

	/** The alarm goes off: RepeatingAlarm, then the service it starts. */
	static Intent fire(int id) {
		// The next scheduled alarm's intent has to carry this schedule's id as its ID extra.
		Intent alarm = shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(id, alarm.getIntExtra("ID", -1));
		new RepeatingAlarm().onReceive(RuntimeEnvironment.getApplication(), alarm);
		// Started services without a component are skipped; null comes back when RepeatingAlarm
		// started none, which aSecondAlarmWhileOneRunsIsRefused checks.
		Intent started;
		do // (the start-up's push registration was started too)
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while (started != null && started.getComponent() == null);
		return started;
	}

	@Test
	public void addingADailyScheduleStoresItsRowAndArmsTheAlarm() throws Exception {
		int id = addDaily(backup);
		String[] fields = row(backup, id);
		// Fields 0, 2 and 3 hold the values stored for the form left as it opens; field 10 at 1
		// shows the schedule enabled.
		assertEquals("0", fields[0]);
		assertEquals(backup.getString(R.string.Contacts) + ",APNs", fields[1]);
		assertEquals("0", fields[2]);
		assertEquals("5", fields[3]);
		assertEquals("1", fields[10]);
		// A daily schedule repeats every AlarmManager.INTERVAL_DAY.
		assertEquals(AlarmManager.INTERVAL_DAY, alarms().peekNextScheduledAlarm().interval);
		// The schedule also writes a ScheduledApps.ser file named with its id.
		assertTrue(backup.getFileStreamPath("ScheduledApps.ser" + id).exists());
	}

	@Test
	public void theAlarmRunsTheBackupAndStoresItsResult() throws Exception {
		int id = addDaily(backup);
		String name = row(backup, id)[12];
		// five older sets of this schedule: with the new one, the oldest is one too many
		for (int i = 1; i <= 5; i++) {
			// Sets carry the schedule's name and days 1 to 5, and set i is modified i days after
			// the epoch.
			File old = new File(MainBackup.dataPath + name + " 2000_01_0" + i + ".zip");
			AppsMediaBackupTest.file(old.getParentFile(), old.getName(), "old").setLastModified(i * 86400000L);
		}
		Intent service = fire(id);
		Robolectric.buildService(SchedulerService.class, service).create().startCommand(0, 1);
		AccountJobsTest.until(() -> !row(backup, id)[4].equals(""));
		assertTrue(new File(MainBackup.dataPath + name + " " + today() + ".zip").exists());
		// After the run, the first of the old sets is gone and the second stays.
		assertFalse(new File(MainBackup.dataPath + name + " 2000_01_01.zip").exists());
		assertTrue(new File(MainBackup.dataPath + name + " 2000_01_02.zip").exists());
		// No error text, and the summary counts one APN.
		assertEquals("", row(backup, id)[7]);
		assertTrue(row(backup, id)[5].contains("APNs: 1"));
	}

	@Test
	public void appsAndPhotosTickedGoIntoTheScheduleFolderAfterTheData() throws Exception {
		// Sets up the apps and photos the backup copies.
		new AppsMediaBackupTest().input();
		int id = addDaily(backup, 4, 5, 6); // APNs, Applications, Photos
		Intent service = fire(id);
		// The wake lock RepeatingAlarm took, kept to check that the service's end releases it.
		android.os.PowerManager.WakeLock alarmLock = org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock();
		org.robolectric.android.controller.ServiceController<SchedulerService> run = Robolectric.buildService(SchedulerService.class, service).create().startCommand(0, 1);
		// Waits for both the result and the running flag to clear, since the apps and photos pass
		// runs after the data.
		AccountJobsTest.until(() -> !row(backup, id)[4].equals("") && !Utilities.isSchedulerRunning());
		File schedule = new File(MainBackup.localFolder + "Schedule");
		// Apps and photos go into subfolders of the Schedule folder, next to one .mbp file.
		assertTrue(new File(schedule, "Apps/com.example.notes_12.apk").exists());
		assertTrue(new File(schedule, "Photos/Photo_1").exists());
		assertEquals(1, schedule.list((d, n) -> n.endsWith(".mbp")).length);
		assertEquals("", row(backup, id)[7]);
		assertTrue(row(backup, id)[5], row(backup, id)[5].contains("APNs: ") && row(backup, id)[5].contains("beach.jpg"));
		// the service's end releases the wake lock the alarm took, though the second pass took one too
		run.destroy();
		assertFalse(alarmLock.isHeld());
	}

	@Test
	public void aVideoOver2GbAlreadyInTheScheduleIsNotCopiedAgain() throws Exception {
		File big = new File(backup.getCacheDir(), "big.mp4");
		java.io.RandomAccessFile f = new java.io.RandomAccessFile(big, "rw");
		// 1L << 31 is 2147483648 bytes, one more than Integer.MAX_VALUE.
		f.setLength(1L << 31); // sparse: no bytes written
		f.close();
		Rows.serve("media");
		// The device's video row, served by Rows under the full media path.
		Rows.add("/external/video/media", "_id", 7, "_data", big.getPath(), "_display_name", "big.mp4");
		File schedule = new File(MainBackup.localFolder + "Schedule");
		schedule.mkdirs();
		android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(
				new File(schedule, MainBackup.deviceId + MainBackup.dbExtension), null);
		// The schedule's database already lists this video with the same path and size.
		RestoreDataTest.table(db, "media_video2", "_id INTEGER,_data,_display_name,_size INTEGER", new Object[] { 1, big.getPath(), "big.mp4", 1L << 31 });
		db.close();
		int id = addDaily(backup, 8); // Videos
		Robolectric.buildService(SchedulerService.class, fire(id)).create().startCommand(0, 1);
		AccountJobsTest.until(() -> !row(backup, id)[4].equals("") && !Utilities.isSchedulerRunning());
		// The run writes no second copy and reports no error.
		assertFalse(new File(schedule, "Videos/Video_2").exists());
		assertEquals("", row(backup, id)[7]);
	}

	@Test
	public void runOnAcOnlyWithoutAcStopsTheRun() throws Exception {
		int id = addDaily(backup);
		// With this preference on and no AC power seen by the run, the error field gets the
		// preference's text and no result is stored.
		Utilities.savePreference(backup, "runSchedonAConly", true);
		Robolectric.buildService(SchedulerService.class, fire(id)).create().startCommand(0, 1);
		AccountJobsTest.until(() -> !row(backup, id)[7].equals(""));
		assertEquals(backup.getString(R.string.runSchedonAConly), row(backup, id)[7]);
		assertTrue(row(backup, id)[4].equals(""));
	}

	@Test
	public void aSecondAlarmWhileOneRunsIsRefused() throws Exception {
		int id = addDaily(backup);
		// Holds every Rows query, so the first run stays busy inside its backup.
		Rows.gate = new CountDownLatch(1);
		SchedulerService service = Robolectric.buildService(SchedulerService.class, fire(id)).create().startCommand(0, 1).get();
		AccountJobsTest.until(() -> Utilities.isSchedulerRunning());
		// fire() returns null: RepeatingAlarm started no service and stored
		// SchedulerAlreadyRunning in the error field.
		assertNull(fire(id));
		assertTrue(row(backup, id)[7].contains(backup.getString(R.string.SchedulerAlreadyRunning)));
		// a second start of the service is refused too, and leaves the first run marked as running
		new unnamed.SchedulerThread(service).run();
		assertTrue(Utilities.isSchedulerRunning());
		// Opens the gate so the first run can end.
		Rows.gate.countDown();
		AccountJobsTest.until(() -> !Utilities.isSchedulerRunning());
	}

	@Test
	public void aTakenTimeIsRefused() throws Exception {
		int id = addDaily(backup);
		// With a schedule in place the menu shows the list first, and its positive button adds
		// another.
		press(backup, 4);
		button(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE); // Add
		AlertDialog where = ShadowAlertDialog.getLatestAlertDialog();
		pick(where, 0);
		AlertDialog list = next(where);
		pick(list, 0);
		button(list, DialogInterface.BUTTON_POSITIVE);
		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		android.view.View v = shadowOf(form).getView();
		// The TimePicker is the third child of the form's first child view.
		android.widget.TimePicker time = (android.widget.TimePicker) ((android.view.ViewGroup) ((android.view.ViewGroup) v).getChildAt(0)).getChildAt(2);
		// Sets the same hour and minute as the existing schedule, from fields 8 and 9.
		time.setCurrentHour(Integer.parseInt(row(backup, id)[8]));
		time.setCurrentMinute(Integer.parseInt(row(backup, id)[9]));
		button(form, DialogInterface.BUTTON_POSITIVE);
		AccountJobsTest.until(() -> StartupTest.shown(backup.getString(R.string.ScheduleConflict)));
		assertTrue(StartupTest.shown(backup.getString(R.string.ScheduleConflict)));
		// getScheduleList()[0] still holds only one schedule title.
		assertEquals(1, ((String[]) backup.mainBackup.utilities.getScheduleList()[0]).length);
	}

	@Test
	public void disablingCancelsTheAlarmAndRemovingDeletesTheRow() throws Exception {
		int id = addDaily(backup);
		press(backup, 4);
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		pick(list, 0);
		// The neutral button disables the picked schedule: its alarm is cancelled and field 10
		// turns to 0.
		button(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
		assertNull(alarms().peekNextScheduledAlarm());
		assertEquals("0", row(backup, id)[10]);

		press(backup, 4);
		pick(ShadowAlertDialog.getLatestAlertDialog(), 0);
		// The positive button removes the schedule; with none left, getScheduleList returns null.
		button(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertNull(backup.mainBackup.utilities.getScheduleList());
	}

	@Test
	public void aPushRunsALocalBackup() throws Exception {
		// A C2DM receive intent with an account extra, sent straight to C2DMReceiver.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("account", "me@example.com");
		RuntimeEnvironment.getApplication().sendBroadcast(push.setClass(backup, C2DMReceiver.class));
		// The push writes a set named Push plus today's date into MainBackup.dataPath.
		File set = new File(MainBackup.dataPath + "Push " + today() + ".zip");
		AccountJobsTest.until(() -> set.exists() && !Utilities.isSchedulerRunning());
		assertTrue(set.exists());
	}
}
