/*
 * Drives the data backup of MyBackup end to end under Robolectric. Static helpers press
 * main-screen buttons, pick items in the chain of AlertDialogs and wait for the next dialog, then
 * join the backup worker and drain the main looper so the results it posted run. A @Before step
 * seeds provider rows through Rows: a group, a raw contact with name and phone rows, a calendar
 * event with a reminder, and an APN. Each test walks Backup, Data, target, items and the name
 * dialog. It then checks the unzipped set's database, the server's account folder, or the final
 * dialog and toast. Tests that change static MainBackup flags restore them in finally, because
 * statics outlive a test.
 */
package com.valratro.android.MyBackupPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.valratro.android.MyBackupRoot.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DataBackupTest {

	/** MyBackup started past its EULA, with the test's own licence. */
	static MyBackup start() throws Exception {
		// acceptEULA is stored before the activity is built, so startup does not stop at the
		// licence agreement.
		Utilities.savePreference(RuntimeEnvironment.getApplication(), "acceptEULA", true);
		MyBackup backup = Robolectric.buildActivity(MyBackup.class).setup().get();
		StartupTest.settle(backup);
		// The licence flag is set only after settle returns, so it holds once startup work is
		// done.
		backup.mainBackup.licenseValid = true;
		return backup;
	}

	/** Presses main-screen button i (0 Backup ... 4 Schedule). */
	static void press(MyBackup backup, int i) {
		((ViewGroup) ((ViewGroup) backup.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(i).performClick();
		// Idling runs what the click posted, so the dialog it opens is showing when press returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for a dialog newer than the one given. */
	static AlertDialog next(AlertDialog before) throws InterruptedException {
		// Polls up to 300 times, 30 ms apart (about 9 s), because the dialog may come from a
		// background worker and not straight from a click.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// A dialog counts only if it is a different object from before, is showing and is not
			// a ProgressDialog, so progress dialogs shown while work runs are skipped.
			if (d != before && d != null && !(d instanceof android.app.ProgressDialog) && d.isShowing())
				return d;
			Thread.sleep(30);
		}
		// The failure names the previous dialog's title so a stuck step can be found; with no
		// previous dialog it prints null.
		throw new AssertionError("no dialog after " + (before == null ? null : shadowOf(before).getTitle()));
	}

	/**
	 * Clicks list entry item of d, then runs what the click posted.
	 */
	static void pick(AlertDialog d, int item) {
		shadowOf(d).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * which is a DialogInterface.BUTTON_ constant; the main looper is drained afterwards so the
	 * button's handler has run.
	 */
	static void button(AlertDialog d, int which) {
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the backup worker, then runs what it posted. */
	static void finish() throws InterruptedException {
		// backupThread is static and stays null when no run was started. join waits at most 30 s,
		// and the idle after it runs what the worker posted to the main thread.
		if (MainBackup.backupThread != null)
			MainBackup.backupThread.join(30000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Backup -> Data -> target -> ticks the items -> OK; returns the name dialog. */
	static AlertDialog chooseTarget(MyBackup backup, int kind, int target) throws Exception {
		// Button 0 opens the list of backup kinds; chooseData passes kind 1 for Data.
		press(backup, 0);
		AlertDialog kinds = ShadowAlertDialog.getLatestAlertDialog();
		pick(kinds, kind);
		// Target 0 is local and 1 is online, as the refusal test shows.
		AlertDialog where = next(kinds);
		pick(where, target);
		// The target dialog itself is returned, so callers can wait for whatever follows it with
		// next.
		return where;
	}

	static AlertDialog chooseData(MyBackup backup, int target, int... items) throws Exception {
		// The items list is the first dialog to follow the target dialog; every index in items is
		// clicked in the given order.
		AlertDialog list = next(chooseTarget(backup, 1, target));
		for (int i : items)
			pick(list, i);
		button(list, DialogInterface.BUTTON_POSITIVE);
		// If the items list is still the latest dialog after OK, nothing new opened, as when
		// nothing is ticked, and null is returned; otherwise the latest dialog is the name dialog.
		return ShadowAlertDialog.getLatestAlertDialog() == list ? null : ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The text a dialog shows: its message, or the text of its view's first TextView. */
	static String text(AlertDialog d) {
		// A dialog built around its own view has no message, so a null or empty message falls
		// through to the view.
		if (shadowOf(d).getMessage() != null && shadowOf(d).getMessage().length() > 0)
			return shadowOf(d).getMessage().toString();
		android.view.View v = shadowOf(d).getView();
		// Descends through first children to the first view that is not a group; if that is not a
		// TextView, or there is no view, the result is the empty string.
		while (v instanceof ViewGroup)
			v = ((ViewGroup) v).getChildAt(0);
		return v instanceof android.widget.TextView ? ((android.widget.TextView) v).getText().toString() : "";
	}

	static String today() {
		// Builds the date part of the set name Data_<yyyy_MM_dd>.zip that the tests look for.
		return new SimpleDateFormat("yyyy_MM_dd").format(new Date());
	}

	@Before
	public void rows() {
		// Rows answers queries for these authorities; the rows below are what the backup reads as
		// the device's contacts, calendar and APN data.
		Rows.serve("com.android.contacts", "com.android.calendar", "telephony");
		Rows.add("groups", "_id", 1, "title", "Friends", "account_name", "me", "account_type", "local");
		Rows.add("raw_contacts", "_id", 7, "contact_id", 7, "account_name", "me", "account_type", "local");
		// Two data rows of raw contact 7, a name row and a phone row, told apart by mimetype.
		Rows.add("data", "_id", 20, "raw_contact_id", 7, "mimetype", "vnd.android.cursor.item/name", "data1", "Ann Lee");
		Rows.add("data", "_id", 21, "raw_contact_id", 7, "mimetype", "vnd.android.cursor.item/phone_v2", "data1", "555-0101");
		Rows.add("calendars", "_id", 1, "calendar_displayName", "Home");
		// The reminder points to event 3 by event_id and the event to calendar 1 by calendar_id,
		// so the rows form one chain.
		Rows.add("events", "_id", 3, "calendar_id", 1, "title", "Dentist", "dtstart", 1700000000000L, "dtend", 1700003600000L);
		Rows.add("reminders", "_id", 4, "event_id", 3, "minutes", 15, "method", 1);
		Rows.add("carriers", "_id", 1, "name", "Carrier Net", "numeric", "00101", "mcc", "001", "mnc", "01", "apn", "internet");
	}

	@Test
	public void contactsCalendarAndApnsGoIntoTheDataSet() throws Exception {
		// a photo row of raw contact 8 (joined to contact 7), and two contact card rows that share an _id
		Rows.add("data", "_id", 23, "raw_contact_id", 8, "contact_id", 7, "mimetype", "vnd.android.cursor.item/photo");
		// Rows serves this file as the display photo of raw contact 8, and its bytes must end up
		// in DATA15 of row 23.
		Rows.FILES.put("/raw_contacts/8/display_photo", AppsMediaBackupTest.file(RuntimeEnvironment.getApplication().getCacheDir(), "photo", "PHOTO"));
		// Registers Rows as the provider for the contacts authority as well as those served in
		// rows().
		Robolectric.setupContentProvider(Rows.class, "contacts");
		Rows.add("myContactCard", "_id", 1, "type", 1, "blobdata", "a".getBytes());
		Rows.add("myContactCard", "_id", 1, "type", 2, "blobdata", "b".getBytes());
		// The flag is static, so finally resets it even if the run throws.
		MainBackup.myContactCardFlag = 1;
		MyBackup backup = start();
		try {
			// Local target with items 0, 2 and 4 ticked; going by the asserts these cover
			// contacts, calendar and APNs. OK on the name dialog starts the worker, and finish
			// waits for it.
			button(chooseData(backup, 0, 0, 2, 4), DialogInterface.BUTTON_POSITIVE);
			finish();
		} finally {
			MainBackup.myContactCardFlag = 0;
		}

		// The set is named after today's date and must exist before it is unzipped.
		File zip = new File(MainBackup.dataPath + "Data_" + today() + ".zip");
		assertTrue(zip.exists());
		File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "unzipped");
		backup.mainBackup.utilities.unzip(zip.getPath(), out.getPath(), null);
		// The set's database is named after the device id with .mbp, and each source table appears
		// under a prefixed name such as contacts2_data.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(out, MainBackup.deviceId + ".mbp").getPath(), null, 0);
		assertEquals("Ann Lee", DatabaseUtils.stringForQuery(db, "select DATA1 from contacts2_data where _id = 20", null));
		assertEquals("PHOTO", DatabaseUtils.stringForQuery(db, "select cast(DATA15 as text) from contacts2_data where _id = 23", null));
		// Both card rows reach the table even though they share _id 1.
		assertEquals("a,b", DatabaseUtils.stringForQuery(db, "select group_concat(cast(blobdata as text)) from myContactCard_hero", null));
		// Only raw contact 7 has a row; raw contact 8 appears only through the photo data row, so
		// the count stays 1.
		assertEquals(1, DatabaseUtils.longForQuery(db, "select count(*) from contacts2_raw_contacts", null));
		assertEquals("Dentist", DatabaseUtils.stringForQuery(db, "select title from calendar_events", null));
		assertEquals(15, DatabaseUtils.longForQuery(db, "select minutes from calendar_reminders", null));
		assertEquals("internet", DatabaseUtils.stringForQuery(db, "select apn from carriers", null));
		// The subquery sorts the ids first, so group_concat lists config2's ids in ascending
		// order.
		assertEquals("0,14,18", DatabaseUtils.stringForQuery(db, "select group_concat(_id) from (select _id from config2 order by _id)", null));
		assertEquals("262", Utilities.getMetaValue(db, 4));
		db.close();
		// The summary may sit in a message or in a view, and text reads either; it must report one
		// contact.
		String done = text(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(done, done.contains(backup.getString(R.string.Contacts) + ": 1"));
	}

	@Test
	public void theSameSetOnlineLandsOnTheServer() throws Exception {
		// The server keeps its files under this folder; port 0 lets it take a free port, which is
		// read back with port().
		File data = new File(RuntimeEnvironment.getApplication().getCacheDir(), "server");
		vendorserver.VendorServer server = vendorserver.VendorServer.start(data, 0);
		try {
			// serverAddress points the app at the local server, and the device id set on the
			// TelephonyManager shadow names the account folder checked below.
			Utilities.savePreference(RuntimeEnvironment.getApplication(), "serverAddress", "//127.0.0.1:" + server.port());
			shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.telephony.TelephonyManager.class))
					.setDeviceId("356938035643809");
			MyBackup backup = start();
			// Target 1 is online, with items 0 and 4 ticked.
			AlertDialog name = chooseData(backup, 1, 0, 4);
			button(name, DialogInterface.BUTTON_POSITIVE);
			finish();
			// The uploaded set is stored under files/<device id>/ with the same dated name a local
			// set gets.
			File set = new File(data, "files/356938035643809/Data_" + today() + ".zip");
			assertTrue(set.exists());
			assertTrue(text(ShadowAlertDialog.getLatestAlertDialog()).contains(backup.getString(R.string.PIN)));
		} finally {
			// The server is stopped in finally, so a failed assert does not leave it running.
			server.stop();
		}
	}

	@Test
	public void nothingCheckedDoesNothing() throws Exception {
		MyBackup backup = start();
		// With no item ticked, OK opens no name dialog, so chooseData returns null and no set file
		// is written.
		assertEquals(null, chooseData(backup, 0));
		assertFalse(new File(MainBackup.dataPath + "Data_" + today() + ".zip").exists());
	}

	@Test
	public void localBackupDisabledAndOnlineWithoutDeviceIdAreRefused() throws Exception {
		MyBackup backup = start();
		// Static flag, restored in finally so later tests can still back up locally.
		MainBackup.localBackupEnabled = false;
		try {
			chooseTarget(backup, 1, 0);
			assertTrue(StartupTest.shown(backup.getString(R.string.LocalBackupDisabled)));
		} finally {
			MainBackup.localBackupEnabled = true;
		}
		// no device id here: it falls back to zeros, which can't name an online account
		chooseTarget(backup, 1, 1);
		assertTrue(StartupTest.shown(backup.getString(R.string.DeviceIDInvalid)));
	}

	@Test
	public void backKeyCancelsTheRun() throws Exception {
		MyBackup backup = start();
		// The name dialog of a local run with items 0, 2 and 4 ticked.
		AlertDialog name = chooseData(backup, 0, 0, 2, 4);
		// the worker waits in its first query until the test goes on after the Back key (at most 3 s)
		java.util.concurrent.CountDownLatch gate = Rows.gate = new java.util.concurrent.CountDownLatch(1);
		// This thread opens the gate after 3 s, so the worker is freed even if the test fails
		// before its own countDown.
		new Thread() {
			public void run() {
				pause(3000);
				gate.countDown();
			}
		}.start();
		button(name, DialogInterface.BUTTON_POSITIVE);
		// Back is sent straight to the progress dialog while the worker is still held in its
		// query.
		MainBackup.progressDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// the Back key doesn't wait for the worker: it still runs, the canceling dialog shows
		assertTrue(MainBackup.backupThread.isAlive());
		// The latest dialog is now a ProgressDialog showing the canceling message.
		assertEquals(backup.getString(R.string.CancelingDialog), String.valueOf(shadowOf((android.app.ProgressDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getMessage()));
		// Opening the gate lets the worker go on; finish then joins it and runs what it posted.
		gate.countDown();
		finish();
		// The canceled toast can arrive after further main-thread work, so it is polled for.
		AccountJobsTest.until(() -> backup.getString(R.string.backupCanceled).equals(ShadowToast.getTextOfLatestToast()));
		// A canceled run leaves no set file.
		assertFalse(new File(MainBackup.dataPath + "Data_" + today() + ".zip").exists());
	}

	/**
	 * An interrupt only ends the sleep early, so the gate thread always reaches its countDown.
	 */
	static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}
}
