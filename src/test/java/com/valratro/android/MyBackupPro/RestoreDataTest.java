/*
 * Drives the Restore menu through Robolectric dialogs and checks what lands in in-memory
 * providers. Helpers build a set's SQLite database (meta, config2 and the item tables), zip it
 * into MainBackup.dataPath, and walk the dialogs. pick and button record the dialog they act on in
 * answered, and next() waits for the dialog that follows it, so a test has to answer every dialog
 * through these helpers, in order. After the restore, RowsProvider.column reads each table back as
 * comma-joined text for the asserts. Tests that change MainBackup.sdkVersion or licenseType set
 * them back in finally blocks.
 */
package com.valratro.android.MyBackupPro;

import static com.valratro.android.MyBackupPro.DataBackupTest.press;
import static com.valratro.android.MyBackupPro.DataBackupTest.start;
import static com.valratro.android.MyBackupPro.DataBackupTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import com.valratro.android.MyBackupRoot.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Restore -> Data: sets made here restored into the test's providers. */
@RunWith(RobolectricTestRunner.class)
public class RestoreDataTest {
	/**
	 * Names the database file inside the sets made here, so they read as made by a device other
	 * than this one; aTrialRestoresOnlyTheSetsOfThisDevice renames the file to MainBackup.deviceId
	 * to get a set of this device.
	 */
	static final String OTHER_DEVICE = "356938035643809";
	/**
	 * The providers the restore writes into, read back with column() in the asserts.
	 */
	RowsProvider contacts, sms, calls, calendar;

	/**
	 * Runs before each test, so every test starts with empty in-memory tables under the contacts,
	 * SMS, call log and calendar authorities; a test may call it again to get fresh ones after a
	 * backup.
	 */
	@Before
	public void providers() {
		contacts = Robolectric.setupContentProvider(RowsProvider.class, "com.android.contacts");
		sms = Robolectric.setupContentProvider(RowsProvider.class, "sms");
		calls = Robolectric.setupContentProvider(RowsProvider.class, "call_log");
		calendar = Robolectric.setupContentProvider(RowsProvider.class, "com.android.calendar");
	}

	// The dialog last answered.
	static AlertDialog answered;

	/** Waits (workers running) for the next dialog after the one last answered, progress aside. */
	static AlertDialog next() throws Exception {
		// Waits from the dialog held in answered, which is why pick and button record the dialog
		// they act on before acting.
		return DataBackupTest.next(answered);
	}

	/** Picks an item of the latest list dialog. */
	static void pick(int item) {
		// Records the dialog before the pick, so a following next() waits for the dialog the pick
		// leads to.
		answered = ShadowAlertDialog.getLatestAlertDialog();
		DataBackupTest.pick(answered, item);
	}

	/**
	 * Presses a button of the dialog and, like pick, records it as answered for the next call to
	 * next().
	 */
	static void button(AlertDialog dialog, int which) {
		answered = dialog;
		DataBackupTest.button(dialog, which);
	}

	/** Whether a dialog with this title was shown; its message. */
	static String shown(String title) {
		// Returns the message of the first shown alert whose title matches, or null if there is
		// none; the title goes through String.valueOf, so a dialog with no title compares as the
		// text null.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
				return text((AlertDialog) d);
		return null;
	}

	/** Restore/Manage/View -> type -> local storage -> the first set; the dialog that follows. */
	static AlertDialog openSet(MyBackup backup, int button, int type) throws Exception {
		// The button opens the menu and type picks its list entry; pick(0) then chooses local
		// storage, and the next() after it waits for the worker that lists the sets, so that the
		// first set can be picked.
		press(backup, button);
		pick(type);
		pick(0);
		next();
		pick(0);
		return next();
	}

	/** Makes a table and its rows (values in column order). */
	static void table(SQLiteDatabase db, String name, String columns, Object[]... rows) {
		// columns is pasted into the statement as it stands, so it may carry types or a primary
		// key; the row values are bound, never pasted.
		db.execSQL("create table " + name + "(" + columns + ")");
		for (Object[] row : rows) {
			// One mark per value: a row of three values builds ?,?,? and binds the row's objects
			// to those marks.
			String marks = "?";
			for (int i = 1; i < row.length; i++)
				marks += ",?";
			db.execSQL("insert into " + name + " values(" + marks + ")", row);
		}
	}

	/** A data set's database, made by OTHER_DEVICE: meta {sdk, app version, format} and config2. */
	static SQLiteDatabase setDatabase(File dir, int format, int sdk, int app, Object[]... items) {
		dir.mkdirs();
		// The database is named by OTHER_DEVICE plus MainBackup.dbExtension inside dir; the caller
		// adds its tables and closes it before zipSet.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dir, OTHER_DEVICE + MainBackup.dbExtension), null);
		// meta keys its values by _id: 0 holds the SDK level, 1 the app version and 4 the format,
		// all stored as text.
		table(db, "meta", "_id INTEGER PRIMARY KEY,value TEXT", new Object[] { 0, "" + sdk }, new Object[] { 1, "" + app },
				new Object[] { 4, "" + format });
		// Each config2 item is {_id, type, displayorder}; the item list the restore offers has one
		// entry per row, as dataSetRestoresIntoTheProviders counts.
		table(db, "config2", "_id,type,displayorder", items);
		return db;
	}

	/** Zips the folder's files into <dataPath><name>.zip, a local data set. */
	static void zipSet(File dir, String name) throws Exception {
		// Sets go straight under MainBackup.dataPath; a zip of the same name is overwritten, which
		// the shortcut test depends on when it rezips a patched set.
		new File(MainBackup.dataPath).mkdirs();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(MainBackup.dataPath + name + ".zip"));
		// Only the folder's top level is zipped, each file under its bare name, so the database
		// sits at the root of the archive.
		for (File f : dir.listFiles()) {
			zip.putNextEntry(new ZipEntry(f.getName()));
			FileInputStream in = new FileInputStream(f);
			in.transferTo(zip);
			in.close();
		}
		zip.close();
	}

	/**
	 * The sixteen columns of contacts2_raw_contacts; a row given to table() must hold one value
	 * per column, in this order.
	 */
	static final String RAW = "_id,account_name,account_type,sourceid,version,dirty,deleted,times_contacted,"
			+ "last_time_contacted,starred,custom_ringtone,send_to_voicemail,sync1,sync2,sync3,sync4";
	/**
	 * Twenty-four columns: raw_contact_id, mimetype, data1 to data15, the two primary flags,
	 * data_version and four sync columns; the rows in makeDataSet follow this order.
	 */
	static final String DATA = "raw_contact_id,mimetype,data1,data2,data3,data4,data5,data6,data7,data8,data9,"
			+ "data10,data11,data12,data13,data14,data15,is_primary,is_super_primary,data_version,data_sync1,data_sync2,data_sync3,data_sync4";

	/** A set with one contact (name, phone), two SMS, a call and an event; more items if given. */
	static void makeDataSet(File dir, String name, Object[]... more) throws Exception {
		// Four items in display order 0 to 3: Contacts with _id 0, SMS 2, Call log 7 and Calendar
		// 14.
		SQLiteDatabase db = setDatabase(dir, 262, 30, 300, new Object[] { 0, "Contacts", 0 }, new Object[] { 2, "SMS", 1 },
				new Object[] { 7, "Call log", 2 }, new Object[] { 14, "Calendar", 3 });
		// Extra items go into config2 as {_id, type, displayorder}, after the four.
		for (Object[] item : more)
			db.execSQL("insert into config2 values(?,?,?)", item);
		// Tables with no rows are made anyway, so every table the four items use exists in the
		// set.
		table(db, "contacts2_groups", "_id,system_id,title,account_type,account_name");
		// One raw contact, _id 1, with no account; both data rows below point to it through
		// raw_contact_id.
		table(db, "contacts2_raw_contacts", RAW, new Object[] { 1, null, null, null, 1, 0, 0, 0, 0, 0, null, 0, null, null, null, null });
		table(db, "contacts2_data", DATA,
				new Object[] { 1, "vnd.android.cursor.item/name", "Ann Smith", "Ann", "Smith", null, null, null, null, null, null, null, null, null, null, null, null, 0, 0, 0, null, null, null, null },
				new Object[] { 1, "vnd.android.cursor.item/phone_v2", "5550101", "2", null, null, null, null, null, null, null, null, null, null, null, null, null, 1, 0, 0, null, null, null, null });
		// Two messages in thread 1 at dates 1000 and 2000, in _id order, which is the order
		// column() reports them in after the restore.
		table(db, "sms", "_id,thread_id,address,person,date,protocol,read,status,type,reply_path_present,subject,body,service_center",
				new Object[] { 1, 1, "5550101", 0, 1000, 0, 1, -1, 1, 0, null, "Hello there", null },
				new Object[] { 2, 1, "5550101", 0, 2000, 0, 1, -1, 2, 0, null, "Hi Ann", null });
		table(db, "calls", "_id,number,date,duration,type,new,name,numbertype,numberlabel",
				new Object[] { 1, "5550101", 3000, 65, 1, 0, "Ann Smith", 2, null });
		// dtstart is 86400000 ms, one day after the epoch, and dtend 3600000 ms later; the
		// reminder below belongs to this event through event_id 1.
		table(db, "calendar_events", "_id,calendar_id,title,description,eventLocation,dtstart,dtend,eventTimezone,allDay",
				new Object[] { 1, 1, "Dentist", "Check-up", "Town", 86400000L, 90000000L, "UTC", 0 });
		table(db, "calendar_reminders", "_id,event_id,minutes,method", new Object[] { 1, 1, 15, 1 });
		table(db, "calendar_calendaralerts", "event_id,begin,end,alarmTime,state,minutes");
		table(db, "calendar_extendedproperties", "event_id,name,value");
		// The database is closed before zipSet reads its file.
		db.close();
		zipSet(dir, name);
	}

	/** The device's Google account group and calendar. */
	static void groupAndCalendar(ContentResolver cr) {
		// One ContentValues serves both inserts, so the calendar row also carries the group's
		// system_id, account type, account name and title next to calendar_displayName.
		ContentValues values = new ContentValues();
		values.put("system_id", "Contacts");
		values.put("account_type", "com.google");
		values.put("account_name", "ann@example.com");
		values.put("title", "My Contacts");
		// In a fresh RowsProvider this is the first row of t_groups, so it gets _id 1, the value
		// the second test expects as the contact's group membership.
		cr.insert(ContactsContract.Groups.CONTENT_URI, values);
		values.put("calendar_displayName", "Ann");
		cr.insert(CalendarContract.Calendars.CONTENT_URI, values);
	}

	@Test
	public void dataSetRestoresIntoTheProviders() throws Exception {
		MyBackup backup = start();
		makeDataSet(new File(RuntimeEnvironment.getApplication().getCacheDir(), "set"), "Data_2026_12_01");
		ContentResolver cr = backup.getContentResolver();
		// The device's Google account group and calendar, and a message of its own that the restore
		// replaces.
		groupAndCalendar(cr);
		ContentValues own = new ContentValues();
		own.put("thread_id", 9);
		own.put("body", "old");
		cr.insert(Uri.parse("content://sms/"), own);

		// 1 opens Restore; the two picks after it choose Data and local storage.
		press(backup, 1);
		pick(1); // Data
		pick(0); // local storage
		AlertDialog sets = next();
		assertEquals("Data_2026_12_01", shadowOf(sets).getItems()[0].toString());
		pick(0);
		AlertDialog items = next();
		// One entry per config2 item of the set.
		assertEquals(4, shadowOf(items).getItems().length);
		// Ticks all four items of the multi-choice list before OK.
		for (int i = 0; i < 4; i++)
			pick(i);
		button(items, DialogInterface.BUTTON_POSITIVE);
		// OK on the items brings up a warning that has to be confirmed before the restore runs.
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		button(warning, DialogInterface.BUTTON_POSITIVE);
		// Waits for the workers to end and the done dialog to show.
		next();
		String done = shown(backup.getString(R.string.Done));
		for (int id : new int[] { R.string.ContactsSuccess, R.string.SMSSuccess, R.string.CallLogSuccess, R.string.CalendarSuccess })
			assertTrue(done, done.contains(backup.getString(id)));
		assertTrue(StartupTest.shown(backup.getString(R.string.RestartInstructions)));

		// The name row comes before the phone row in t_data, so data1 reads the name, then the
		// number.
		assertEquals("Ann Smith,5550101", contacts.column("data", "data1"));
		// The device's message went, the two came back, then the thread's temporary message (row 4)
		// was added and removed.
		assertEquals("Hello there,Hi Ann", sms.column("root", "body"));
		// t_root uses autoincrement, so sqlite_sequence keeps the highest _id ever given: 1 for
		// the device's message, 2 and 3 for the restored pair, 4 for the temporary one, even
		// though rows 1 and 4 are gone.
		assertEquals(4, android.database.DatabaseUtils.longForQuery(sms.db, "select seq from sqlite_sequence where name='t_root'", null));
		assertEquals("1000,2000", sms.column("root", "date"));
		assertEquals("5550101", calls.column("calls", "number"));
		assertEquals("Dentist", calendar.column("events", "title"));
		assertEquals("15", calendar.column("reminders", "minutes"));
		// The restore leaves the set's zip in place.
		assertTrue(new File(MainBackup.dataPath + "Data_2026_12_01.zip").exists());
	}

	@Test
	public void aSetBackedUpHereRestoresItsContactsAndReplacesTheCalendar() throws Exception {
		// Backup > Data (contacts, calendar) of DataBackupTest's rows and an e-mail and an alert, then
		// restored into this device's providers.
		new DataBackupTest().rows();
		// An e-mail data row and a calendar alert added to the rows Rows serves, for the backup
		// below to read.
		Rows.add("data", "_id", 22, "raw_contact_id", 7, "mimetype", "vnd.android.cursor.item/email_v2", "data1", "ann@example.com");
		Rows.add("calendar_alerts", "_id", 5, "event_id", 3, "begin", 1700000000000L, "end", 1700003600000L, "alarmTime", 1699999100000L, "state", 0);
		MyBackup backup = start();
		DataBackupTest.button(DataBackupTest.chooseData(backup, 0, 0, 2), DialogInterface.BUTTON_POSITIVE);
		DataBackupTest.finish();
		// Registers fresh RowsProviders after the backup, so the restore writes into empty tables.
		providers();
		ContentResolver cr = backup.getContentResolver();
		groupAndCalendar(cr);
		// and a local group: no account type, name or title
		ContentValues local = new ContentValues();
		// A group with only deleted set; it gets _id 2, after the Google group's 1.
		local.put("deleted", 0);
		cr.insert(ContactsContract.Groups.CONTENT_URI, local);
		ContentValues own = new ContentValues();
		// An event in calendar 1; it is inserted again at the start of each pass.
		own.put("calendar_id", 1);
		own.put("title", "Own");
		// Each restore goes over an event of the calendar's own: it replaces it, and with appendCalendar
		// on keeps it.
		for (String events : new String[] { "Dentist", "Dentist,Own,Dentist" }) {
			// Pass one has Own, and the restore replaces it, leaving Dentist; pass two has Dentist
			// and then Own, and with appendCalendar on the restore adds Dentist after them.
			cr.insert(CalendarContract.Events.CONTENT_URI, own);
			AlertDialog items = openSet(backup, 1, 1);
			// Ticks both items of this set, contacts and calendar.
			pick(0);
			pick(1);
			button(items, DialogInterface.BUTTON_POSITIVE);
			button(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
			// After both passes the contact's data1 values are the same, so the second restore
			// adds no copy; their last value, 1, is the _id of the Google account's group, not the
			// local group's 2.
			next();
			// the contact, and its membership of the Google account's group
			assertEquals("Ann Lee,555-0101,ann@example.com,1", contacts.column("data", "data1"));
			assertEquals(events, calendar.column("events", "title"));
			// Set only after the first pass, so only the second restore keeps the device's own
			// events.
			Utilities.savePreference(backup, "appendCalendar", true);
		}
		// Two alert rows, one from each pass, both with the alert's alarmTime.
		assertEquals("1699999100000,1699999100000", calendar.column("calendar_alerts", "alarmTime"));
	}

	/** Restore -> Data -> the first set -> all its items -> OK; the done dialog's text. */
	static String restoreAll(MyBackup backup, int items) throws Exception {
		// Ticks the first items entries of the set's list, so items must not be more than the list
		// holds.
		AlertDialog list = openSet(backup, 1, 1);
		for (int i = 0; i < items; i++)
			pick(i);
		button(list, DialogInterface.BUTTON_POSITIVE);
		// Confirms the warning; next() then waits for the done dialog, whose text is returned.
		button(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		return text(next());
	}

	@Test
	public void mmsWithoutAnAddressAndAMusicGenreRestore() throws Exception {
		MyBackup backup = start();
		// Registered only in this test, under the media and mms authorities the restore writes to.
		RowsProvider media = Robolectric.setupContentProvider(RowsProvider.class, "media");
		Robolectric.setupContentProvider(RowsProvider.class, "mms");
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "mms");
		// Two items: MMS with _id 3 at display order 0 and Music play lists with _id 15 at 1;
		// restoreAll(backup, 2) ticks both.
		SQLiteDatabase db = setDatabase(dir, 262, 30, 300, new Object[] { 3, "MMS", 0 }, new Object[] { 15, "Music play lists", 1 });
		db.execSQL("create table pdu(_id,thread_id,date,msg_box,read,m_id,sub,sub_cs,ct_t,ct_l,exp,m_cls,m_type,v,m_size,pri,rr,"
				+ "rpt_a,resp_st,st,tr_id,retr_st,retr_txt,retr_txt_cs,read_status,ct_cls,resp_txt,d_tm,d_rpt)");
		// Only _id, m_type and sub are set; the other pdu columns stay NULL.
		db.execSQL("insert into pdu(_id,m_type,sub) values(1,128,'Hi')");
		// The message's one address row has a NULL address.
		table(db, "addr", "_id,msg_id,contact_id,address,type,charset", new Object[] { 1, 1, 0, null, 151, 106 });
		table(db, "part", "mid");
		// a song (backed up as _id 50, in a folder this device lacks) in the genre Jazz
		db.execSQL("create table media_audio_meta(_id,artist_id,album_id,track,year,is_ringtone,is_music,is_alarm,is_notification,"
				+ "is_podcast,bookmark,_size,date_added,date_modified,duration,_data,_display_name,mime_type,title,title_key,composer)");
		db.execSQL("insert into media_audio_meta(_id,_data,title) values(50,'/gone/Song.mp3','Song')");
		table(db, "media_albums", "album_id,album");
		table(db, "media_artists", "artist_id,artist");
		table(db, "media_audio_playlists", "_id,date_added,date_modified,_data,name");
		table(db, "media_audio_genres", "_id,name", new Object[] { 7, "Jazz" });
		// The map row that ties song 50 to genre 7.
		table(db, "media_audio_genres_map", "_id,audio_id,genre_id", new Object[] { 1, 50, 7 });
		db.close();
		zipSet(dir, "Mms");

		String done = restoreAll(backup, 2);
		assertTrue(done, done.contains(backup.getString(R.string.MMSSuccess)));
		// The song is placed under MainBackup.basePath/Music with its file name kept; RowsProvider
		// keeps external/audio/media rows in t_audio_media.
		assertEquals(MainBackup.basePath + "/Music/Song.mp3", media.column("audio_media", "_data"));
		// the genre's member is the song under its new id
		assertEquals(media.column("audio_media", "_id"), media.column("audio_genres_members", "audio_id"));
	}

	@Test
	public void format300CalendarOfAnOldDeviceKeepsTheApostrophesInside() throws Exception {
		MyBackup backup = start();
		groupAndCalendar(backup.getContentResolver());
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cal300");
		// Format 300 at SDK level 10, with one Calendar item at _id 14.
		SQLiteDatabase db = setDatabase(dir, 300, 10, 300, new Object[] { 14, "Calendar", 0 });
		db.execSQL("create table calendar_events(_id,eventStatus,selfAttendeeStatus,allDay,visibility,transparency,hasAlarm,"
				+ "hasExtendedProperties,dtstart,dtend,originalInstanceTime,originalAllDay,lastDate,title,eventLocation,description,"
				+ "eventTimezone,duration,rrule,rdate,exrule,exdate,originalEvent)");
		// The title is stored wrapped in single quotes with the inner one doubled, and the
		// description is the word Null as text.
		db.execSQL("insert into calendar_events(_id,dtstart,dtend,title,description) values(1,86400000,90000000,?,'Null')",
				new Object[] { "'Ann''s party'" });
		table(db, "calendar_reminders", "event_id,minutes,method");
		table(db, "calendar_calendaralerts", "event_id,begin,end,alarmTime,state,minutes");
		table(db, "calendar_extendedproperties", "event_id,name,value");
		db.close();
		zipSet(dir, "Cal300");
		// The restore runs as if the device had SDK level 13; finally puts back the host's SDK_INT
		// so later tests see the real value.
		MainBackup.sdkVersion = 13;
		try {
			String done = restoreAll(backup, 1);
			assertTrue(done, done.contains(backup.getString(R.string.CalendarSuccess)));
		} finally {
			MainBackup.sdkVersion = android.os.Build.VERSION.SDK_INT;
		}
		// The outer quotes are gone and the doubled inner one is a single apostrophe.
		assertEquals("Ann's party", calendar.column("events", "title"));
	}

	@Test
	public void emptyLocationAndNothingPickedShowTheirMessages() throws Exception {
		MyBackup backup = start();
		// Restore, Data and local storage while MainBackup.dataPath holds no set yet.
		press(backup, 1);
		pick(1);
		pick(0);
		AlertDialog info = next();
		assertEquals(backup.getString(R.string.Info), String.valueOf(shadowOf(info).getTitle()));
		// The message is ErrorGettingSet, a blank line, then the label and the folder that was
		// searched.
		assertEquals(backup.getString(R.string.ErrorGettingSet) + "\n\n" + backup.getString(R.string.CurrentLocationPath) + " "
				+ MainBackup.dataPath, text(info));

		makeDataSet(new File(RuntimeEnvironment.getApplication().getCacheDir(), "set"), "Data_1");
		AlertDialog items = openSet(backup, 1, 1);
		// OK with no item ticked.
		button(items, DialogInterface.BUTTON_POSITIVE);
		// Nothing ticked: no warning, nothing restored.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == items);
		// column() returns the empty string when t_root was never made, so nothing reached the SMS
		// provider.
		assertEquals("", sms.column("root", "body"));
	}

	@Test
	public void aTrialRestoresOnlyTheSetsOfThisDevice() throws Exception {
		MyBackup backup = start();
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "trial");
		// Zipped first as Other under OTHER_DEVICE; after the rename the folder holds the same
		// database under this device's id, zipped as Mine.
		makeDataSet(dir, "Other");
		new File(dir, OTHER_DEVICE + MainBackup.dbExtension).renameTo(new File(dir, MainBackup.deviceId + MainBackup.dbExtension));
		zipSet(dir, "Mine");
		// licenseType 2 is the value under which the loop expects only this device's set to open;
		// finally sets it back to 0 for the other tests.
		MainBackup.licenseType = 2;
		try {
			for (String set : new String[] { "Mine", "Other" }) {
				press(backup, 1);
				pick(1);
				pick(0);
				// Picks the set by the index of its name in the list of sets.
				pick(Arrays.asList(shadowOf(next()).getItems()).indexOf(set));
				AlertDialog d = next();
				// This device's set opens its four items; the other device's shows
				// TrialRestrictedMsg instead.
				if (set.equals("Mine"))
					assertEquals(4, shadowOf(d).getItems().length);
				else
					assertEquals(backup.getString(R.string.TrialRestrictedMsg), text(d));
			}
		} finally {
			MainBackup.licenseType = 0;
		}
	}

	@Test
	public void backOnTheProgressCancels() throws Exception {
		MyBackup backup = start();
		makeDataSet(new File(RuntimeEnvironment.getApplication().getCacheDir(), "set"), "Data_c");
		press(backup, 1);
		pick(1);
		pick(0);
		next();
		pick(0);
		// The restore's progress dialog, shown once the set is picked.
		ProgressDialog progress = (ProgressDialog) MainBackup.progressDialog;
		// the worker still busy (as in a slow copy, which an interrupt doesn't end): Back doesn't wait for it
		MainBackup.workerThread.join();
		java.util.concurrent.CountDownLatch busy = new java.util.concurrent.CountDownLatch(1);
		// Replaces MainBackup.workerThread with a thread that runs until the latch opens or 300
		// pauses of 10 ms, about 3 s, have passed.
		MainBackup.workerThread = new Thread(() -> {
			for (int i = 0; i < 300 && busy.getCount() > 0; i++)
				DataBackupTest.pause(10);
		});
		MainBackup.workerThread.start();
		// Back on the progress dialog while that thread is alive; the assert after it shows Back
		// returns without joining it.
		progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(MainBackup.workerThread.isAlive());
		// Lets the thread end; the cancel toast is then awaited.
		busy.countDown();
		AccountJobsTest.until(() -> backup.getString(R.string.restoreCanceled).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(MainBackup.restoreCancelled);
		// Back also dismissed the progress dialog.
		assertFalse(progress.isShowing());
	}

	@Test
	public void oldFormatSetRestoresItsContactsThroughTheOldPath() throws Exception {
		MyBackup backup = start();
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "old");
		// An old set: format 2, SDK 4, app 100, and no config2 items.
		SQLiteDatabase db = setDatabase(dir, 2, 4, 100);
		// config holds one flag per type: contacts 1, bookmarks 0.
		table(db, "config", "contacts,bookmarks", new Object[] { 1, 0 });
		// One person, _id 7; the phone, contact method and organization rows point to it through
		// person.
		table(db, "people", "_id INTEGER,name,notes,starred", new Object[] { 7, "Bob Old", "met 2009", 1 });
		table(db, "phones", "person INTEGER,type,number", new Object[] { 7, 1, "5550199" });
		table(db, "contact_methods", "person INTEGER,kind,data,type", new Object[] { 7, 1, "bob@example.com", 1 });
		table(db, "organizations", "person INTEGER,company,type", new Object[] { 7, "Acme", 1 });
		db.close();
		zipSet(dir, "Old_set");

		openSet(backup, 1, 1);
		// Bookmarks are flagged 0 in config, so picking them shows ErrorNoBackupType.
		pick(1); // bookmarks: the set has none
		assertEquals(backup.getString(R.string.ErrorNoBackupType), text(next()));
		openSet(backup, 1, 1);
		pick(0); // contacts
		// Picking contacts brings up a dialog that has to be confirmed before the restore.
		button(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(backup.getString(R.string.RestoreSuccess), text(next()));
		// The assert fixes the order of data1: name, notes, phone, e-mail address, company.
		assertEquals("Bob Old,met 2009,5550199,bob@example.com,Acme", contacts.column("data", "data1"));
	}

	@Test
	public void homeShortcutsBackUpWithoutTheWallpaperAndComeBackWithIt() throws Exception {
		MyBackup backup = start();
		ContentResolver cr = backup.getContentResolver();
		// Providers for the launcher's favorites and the settings bookmarks, written and read back
		// through the resolver.
		RowsProvider launcher = Robolectric.setupContentProvider(RowsProvider.class, "com.android.launcher2.settings");
		RowsProvider settings = Robolectric.setupContentProvider(RowsProvider.class, "settings");
		WallpaperManager wallpaper = WallpaperManager.getInstance(backup);
		// An 8x8 wallpaper is set first, so a 16-wide one after the restore can only have come
		// from the set.
		wallpaper.setBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		for (String title : new String[] { "Mail", "Maps" }) {
			ContentValues favorite = new ContentValues();
			favorite.put("title", title);
			// Each icon is its title's bytes, so the restored blob can be checked as text.
			favorite.put("icon", title.getBytes());
			// Maps has itemType 4 and widget 42, Mail itemType 1 and -1; both values must come
			// back unchanged.
			favorite.put("itemType", title.equals("Maps") ? 4 : 1);
			favorite.put("appWidgetId", title.equals("Maps") ? 42 : -1);
			cr.insert(Uri.parse("content://com.android.launcher2.settings/favorites"), favorite);
		}
		ContentValues bookmark = new ContentValues();
		bookmark.put("title", "News");
		bookmark.put("shortcut", 110);
		cr.insert(Uri.parse("content://settings/bookmarks"), bookmark);
		DataBackupTest.button(DataBackupTest.chooseData(backup, 0, 1), DialogInterface.BUTTON_POSITIVE);
		DataBackupTest.finish();
		String done = DataBackupTest.text(ShadowAlertDialog.getLatestAlertDialog());
		// The backup's done dialog has to list home shortcuts as a success.
		assertTrue(done, done.contains(backup.getString(R.string.AndroidHomeShortcuts) + ": " + backup.getString(R.string.Success)));

		// The set's wallpaper row stays empty in this host (no getDrawable): fill it with one of 16x4.
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shortcuts");
		String set = "Data_" + DataBackupTest.today();
		// Opens the zip just made, named Data_ plus DataBackupTest.today(), into the folder.
		backup.mainBackup.utilities.unzip(MainBackup.dataPath + set + ".zip", dir.getPath(), null);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(dir, MainBackup.deviceId + MainBackup.dbExtension).getPath(), null, 0);
		// The set's wallpaper table is there but empty.
		assertEquals(0, android.database.DatabaseUtils.longForQuery(db, "select count(*) from wallpaper", null));
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(16, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
		// The table takes one value per row: the JPEG bytes of a 16x4 bitmap.
		db.execSQL("insert into wallpaper values(?)", new Object[] { jpeg.toByteArray() });
		db.close();
		// Rezipped under the same name, so the restore opens the patched set.
		zipSet(dir, set);

		// The restore empties the providers, then puts the set's rows back.
		AlertDialog items = openSet(backup, 1, 1);
		pick(0);
		button(items, DialogInterface.BUTTON_POSITIVE);
		button(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		next();
		String restored = text(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(restored, restored.contains(backup.getString(R.string.ShortcutsSuccess)));
		assertEquals("Mail,Maps", launcher.column("favorites", "title"));
		// The blob cast to text gives back the title it was made from; index 1 is the second row,
		// Maps.
		assertEquals("Maps", launcher.column("favorites", "cast(icon as text)").split(",")[1]);
		assertEquals("-1,42", launcher.column("favorites", "appWidgetId"));
		assertEquals("News,110", settings.column("bookmarks", "title") + "," + settings.column("bookmarks", "shortcut"));
		// 16 wide: the set's wallpaper replaced the 8x8 one set before the backup.
		assertEquals(16, shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
	}
}
