/*
 * Backs up the device calendar into tables of a local SQLite file and restores it from such a file
 * through the calendar content provider, handing both jobs to CalendarContractBackup on SDK 14 and
 * later. Backup picks a provider authority by SDK level, creates six tables, then copies
 * calendars, events, attendees, reminders, alerts and extended properties row by row, keeping each
 * source _id, with a separate BEGIN/END transaction per table. Restore resolves one target
 * calendar, optionally empties it, inserts the backed-up events into it and records each old event
 * id against its new one in the static eventIdMap. The reminder, alert, attendee and
 * extended-property restores run afterwards and find their new event through that map, so events
 * must be restored before them. A device-wide extended flag selects variants that read and write a
 * wider column set.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.MyBackup;
import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

import java.util.Hashtable;

public class CalendarBackup {

	/**
	 * Maps a backed-up event _id to the _id the provider gave the re-inserted event, both boxed as
	 * Integer. restoreCalendar replaces it with a new table on each run, the two event restores
	 * fill it, and the reminder, alert, attendee and extended-property restores read it, so it
	 * must be filled before restoreEventRows runs.
	 */
	static Hashtable eventIdMap;
	/**
	 * Target calendar for restored events, -1 until restoreCalendar looks it up through
	 * getCalendarId. Every restored event gets this value as calendar_id, whatever calendar it
	 * belonged to in the backup.
	 */
	static int calendarId = -1;

	/**
	 * Opens this device's backup file and creates the six backup tables in it. A null database
	 * throws with the localized open error. A failure while creating the tables, such as a table
	 * that already exists, is logged and swallowed and the open database is still returned; since
	 * all six CREATE statements share one try block, a failure on one skips every later one.
	 */
	static SQLiteDatabase OpenCalDatabase(Context ctx)
			throws Exception {
		SQLiteDatabase db = null;

		// The path is the temporary folder, the device id and the database extension joined with
		// no separator added here.
		db = Utilities.openDatabase(ctx, MainBackup.tempFolder
				+ MainBackup.deviceId + MainBackup.dbExtension);
		if( db == null) {
			throw new Exception(ctx
					.getString(R.string.ErrorOpenDB));
		}

		try {
			// _id is declared AUTOINCREMENT, but both event write methods bind the provider's own
			// _id, so stored events keep their source ids, which restore later uses as eventIdMap
			// keys. The table holds the union of the basic and extended event columns, so either
			// restore variant can read it.
			String create_sql = "CREATE TABLE calendar_events (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "_sync_account TEXT," + "_sync_id TEXT," + "_sync_version TEXT," + "_sync_time TEXT,"
					+ "_sync_local_id INTEGER," + "_sync_dirty INTEGER," + "_sync_mark INTEGER,"
					+ "calendar_id INTEGER NOT NULL,"
					+ "htmlUri TEXT,"
					+ "title TEXT,"
					+ "eventLocation TEXT,"
					+ "description TEXT,"
					+ "eventStatus INTEGER,"
					+ "selfAttendeeStatus INTEGER NOT NULL DEFAULT 0,"
					+ "commentsUri TEXT," 
					+ "dtstart INTEGER,"
					+ "dtend INTEGER,"
					+ "eventTimezone TEXT,"
					+ "duration TEXT,"
					+ "allDay INTEGER NOT NULL DEFAULT 0,"

					+ "visibility INTEGER NOT NULL DEFAULT 0,"
					+ "transparency INTEGER NOT NULL DEFAULT 0,"

					+ "hasAlarm INTEGER NOT NULL DEFAULT 0,"
					+ "hasExtendedProperties INTEGER NOT NULL DEFAULT 0,"
					+ "importance INTEGER NOT NULL DEFAULT 1,"

					+ "rrule TEXT,"
					+ "rdate TEXT,"
					+ "exrule TEXT,"
					+ "exdate TEXT,"

					+ "originalEvent TEXT,"
					+ "originalInstanceTime INTEGER,"
					+ "originalAllDay INTEGER,"

					+ "lastDate INTEGER"

					+ ",iCalGUID TEXT," + "last_update_time TEXT,"
					+ "parentID INTEGER);";

			db.execSQL(create_sql);

			// Holds the union of the basic and extended calendar columns; writeCalendars leaves
			// the extended ones at their defaults or null.
			String create_sql2 = "CREATE TABLE calendar_calendars (" + "_id INTEGER PRIMARY KEY,"
					+ "_sync_account TEXT," + "_sync_id TEXT," + "_sync_version TEXT," + "_sync_time TEXT,"
					+ "_sync_local_id INTEGER," + "_sync_dirty INTEGER," + "_sync_mark INTEGER," + "url TEXT,"
					+ "name TEXT," + "displayName TEXT," + "displayOrder INTEGER,"
					+ "hidden INTEGER NOT NULL DEFAULT 0,"
					+ "color INTEGER," + "access_level INTEGER," + "selected INTEGER NOT NULL DEFAULT 1,"
					+ "sync_events INTEGER NOT NULL DEFAULT 0," + "location TEXT," + "timezone TEXT,"
					+ "hide_declined INTEGER NOT NULL DEFAULT 0,"
					+ "reminder_type INTEGER NOT NULL DEFAULT 1,"
					+ "reminder_duration INTEGER NOT NULL DEFAULT 10,"
					+ "alerts_vibrate INTEGER NOT NULL DEFAULT 1,"
					+ "alerts_ringtone TEXT," + "start_view TEXT," + "detailed_view TEXT,"
					+ "sync_source INTEGER NOT NULL DEFAULT 0" + ");";

			db.execSQL(create_sql2);

			String create_sql3 = "CREATE TABLE calendar_attendees (" + "_id INTEGER PRIMARY KEY,"

					+ "event_id INTEGER," + "attendeeName TEXT,"
					+ "attendeeEmail TEXT," + "attendeeStatus INTEGER,"
					+ "attendeeRelationship INTEGER," + "attendeeType INTEGER,"
					+ "viewed INTEGER NOT NULL DEFAULT 0"

					+ ");";

			db.execSQL(create_sql3);

			String create_sql4 = "CREATE TABLE calendar_reminders (" + "_id INTEGER PRIMARY KEY,"

					+ "event_id INTEGER," + "minutes INTEGER,"
					+ "method INTEGER NOT NULL DEFAULT 0" + ");";

			db.execSQL(create_sql4);

			// The UNIQUE constraint on alarmTime, begin and event_id makes an insert of a repeated
			// triple fail; in writeAlerts that exception leaves the method and reaches the catch
			// in backupCalendar.
			String create_sql5 = "CREATE TABLE calendar_calendaralerts (" + "_id INTEGER PRIMARY KEY,"

					+ "event_id INTEGER," + "begin INTEGER NOT NULL,"
					+ "end INTEGER NOT NULL," + "alarmTime INTEGER NOT NULL,"
					+ "state INTEGER NOT NULL," + "minutes INTEGER,"

					+ "UNIQUE (alarmTime, begin, event_id)" + ");";

			db.execSQL(create_sql5);

			String create_sql6 = "CREATE TABLE calendar_extendedproperties ("
					+ "_id INTEGER PRIMARY KEY," + "event_id INTEGER,"
					+ "name TEXT," + "value TEXT" + ");";

			db.execSQL(create_sql6);

		} catch (Exception ex) {
			// Logged only; the caller carries on with whatever tables were created.
			AppLog.logException(ex, "e");
		}

		return db;
	}

	/**
	 * Copies the provider's calendar data into the backup file. On SDK 14 and later the work goes
	 * to CalendarContractBackup; below that, each table is queried from the provider and handed to
	 * its write method, and the extended flag picks the wider column set for calendars and events.
	 * Any failure is logged, an open transaction is rolled back, the cursor is closed and a new
	 * Exception carrying only the message is thrown; the database is closed on both paths.
	 */
	public static void backupCalendar(Context ctx, int mode) throws Exception {

		if (MainBackup.sdkVersion >= 14) {
			CalendarContractBackup.backupCalendar(ctx, mode);
		} else {
			SQLiteDatabase db = null;
			String calAuthority = "calendar";
			Cursor c = null;

			try {

				// Progress is shown only in interactive mode; other modes run without touching the
				// dialog.
				if (mode == StateConstants.INTERACTIVE.intValue()) {
					Utilities.updateProgress(MainBackup.progressDialog,
							ctx.getString(R.string.BackingUpCalendar), -1, -1,
							MyBackup.instance);

				}

				if (MainBackup.sdkVersion >= 9) {
					calAuthority = "com.android.calendar";
				}

				// Opened before any query, so a file that cannot be opened fails the backup before
				// anything is read.
				db = OpenCalDatabase(ctx);

				if (MainBackup.sdkVersion == 8) {
					calAuthority = "com.android.calendar";
				}

				// Each table is read with a new cursor that is closed right after its write
				// method; c always holds the latest cursor so the catch block can close it.
				if (MainBackup.extendedCalendar != 0) {
					c = ctx.getContentResolver().query(
							Uri.parse("content://" + calAuthority
									+ "/calendars"), null, null, null, null);

					// writeCalendarsExtended reads each extended column without probing for it, so
					// this path needs a provider whose cursor exposes all of them.
					writeCalendarsExtended(db, c);

					c.close();
				} else {
					c = ctx.getContentResolver().query(
							Uri.parse("content://" + calAuthority
									+ "/calendars"), null, null, null, null);

					writeCalendars(db, c);

					c.close();
				}

				if (MainBackup.extendedCalendar != 0) {
					c = ctx.getContentResolver().query(
							Uri.parse("content://" + calAuthority + "/events"),
							null, null, null, null);

					writeEventsExtended(db, c);

					c.close();
				} else {
					c = ctx.getContentResolver().query(
							Uri.parse("content://" + calAuthority + "/events"),
							null, null, null, null);

					writeEvents(db, c);

					c.close();
				}

				// Attendees, reminders, alerts and extended properties are written the same way
				// whatever the extended flag says.
				c = ctx.getContentResolver().query(
						Uri.parse("content://" + calAuthority + "/attendees"),
						null, null, null, null);

				writeAttendees(db, c);
				c.close();

				c = ctx.getContentResolver().query(
						Uri.parse("content://" + calAuthority + "/reminders"),
						null, null, null, null);

				writeReminders(db, c);
				c.close();

				// Only the seven alert columns the backup table stores are requested, rather than
				// every column as in the other queries.
				c = ctx.getContentResolver().query(
						Uri.parse("content://" + calAuthority
								+ "/calendar_alerts"), new String[] { "_id",
								"event_id", "state", "minutes", "begin", "end",
								"alarmTime" }, null, null, null);

				writeAlerts(db, c);
				c.close();

				c = ctx.getContentResolver().query(
						Uri.parse("content://" + calAuthority
								+ "/extendedproperties"), null, null, null,
						null);

				writeExtendedProperties(db, c);
				c.close();

				try {
					// A failure here is logged and rethrown, then logged again by the outer catch,
					// which also attempts a rollback.
					Utilities.saveBackupInfo(db, 14, 
							ctx.getString(R.string.Calendar), 10);
				} catch (Exception ex) {
					AppLog.logException(ex, "e");
					throw new Exception(ex.getMessage());
				}

			} catch (Exception ex) {
				AppLog.logException(ex, "e");

				try {
					// Each write method wraps its rows in BEGIN and END, so a failure in the
					// middle of a table leaves a transaction open; this rollback undoes that
					// table's partial rows, while tables already ended stay in the file. Any
					// exception from the rollback itself is caught here.
					Utilities.execSql(db, "ROLLBACK;");
				} catch (Exception inex) {
					AppLog.logException(ex, "e");
				}

				if (c != null)
					try {
						c.close();
					} catch (Exception inex) {

					}

				// Only the message survives; callers see a plain Exception without the original
				// type or stack.
				throw new Exception(ex.getMessage());

			} finally {

				// Runs on success and failure alike, so this method does not leave the backup file
				// open; errors on close are ignored.
				if (db != null) {
					try {
						db.close();
					} catch (Exception inex) {

					}
				}

			}
		}
	}

	/**
	 * Copies every calendar row into calendar_calendars inside one BEGIN/END pair; an empty cursor
	 * writes nothing and opens no transaction. Columns absent on older providers (hidden,
	 * sync_events, url) are probed with getColumnIndex and fall back to a fixed default instead of
	 * being read.
	 */
	private static void writeCalendars(SQLiteDatabase db, Cursor c) {

		if (c.moveToFirst()) {

			Utilities.execSql(db, "BEGIN;");

			do {

				int id = c.getInt(c.getColumnIndex("_id"));
				int _sync_local_id = c.getInt(c.getColumnIndex("_sync_local_id"));
				int _sync_dirty = c.getInt(c.getColumnIndex("_sync_dirty"));
				int _sync_mark = c.getInt(c.getColumnIndex("_sync_mark"));
				// -1 is the stored value when the provider has no hidden column; sync_events below
				// works the same way.
				int hidden = -1;

				if (!(c.getColumnIndex("hidden") == -1)) {
					hidden = c.getInt(c.getColumnIndex("hidden"));
				}

				int color = c.getInt(c.getColumnIndex("color"));
				int access_level = c.getInt(c.getColumnIndex("access_level"));
				int selected = c.getInt(c.getColumnIndex("selected"));
				int sync_events = -1;

				if (!(c.getColumnIndex("sync_events") == -1)) {
					sync_events = c.getInt(c.getColumnIndex("sync_events"));
				}
				String _sync_account = c.getString(c.getColumnIndex("_sync_account"));
				String _sync_id = c.getString(c.getColumnIndex("_sync_id"));
				String _sync_version = c.getString(c.getColumnIndex("_sync_version"));
				String _sync_time = c.getString(c.getColumnIndex("_sync_time"));
				// Stored when the provider has no url column: a literal string of two quote
				// characters, not SQL NULL.
				String url = "''";

				if (!(c.getColumnIndex("url") == -1)) {
					url = c.getString(c.getColumnIndex("url"));
				}
				String name = c.getString(c.getColumnIndex("name"));
				String displayName = c.getString(c.getColumnIndex("displayName"));
				String location = c.getString(c.getColumnIndex("location"));
				String timezone = c.getString(c.getColumnIndex("timezone"));

				// A statement is compiled, used once and closed for every row; the 18 placeholders
				// match the 18 listed columns in order.
				SQLiteStatement insert = db.compileStatement("Insert into calendar_calendars"
						+ "(_id"
						+ ",_sync_account"
						+ ",_sync_id"
						+ ",_sync_version"
						+ ",_sync_time"
						+ ",_sync_local_id"
						+ ",_sync_dirty"
						+ ",_sync_mark"
						+ ",url"
						+ ",name"
						+ ",displayName"
						+ ",hidden"
						+ ",color"
						+ ",access_level"
						+ ",selected"
						+ ",sync_events"
						+ ",location"
						+ ",timezone"
						+ ")values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

				// each bind returns the index of the next parameter
				int index = Utilities.bindInt(id, 1, insert);
				// The bind calls must follow the column list exactly: _id takes 1, _sync_account
				// 2, and so on until timezone takes 18. Swapping two calls swaps their values
				// between columns without any error.
				index = Utilities.bindString(_sync_account, index, insert);
				index = Utilities.bindString(_sync_id, index, insert);
				index = Utilities.bindString(_sync_version, index, insert);
				index = Utilities.bindString(_sync_time, index, insert);
				index = Utilities.bindInt(_sync_local_id, index, insert);
				index = Utilities.bindInt(_sync_dirty, index, insert);
				index = Utilities.bindInt(_sync_mark, index, insert);
				index = Utilities.bindString(url, index, insert);
				index = Utilities.bindString(name, index, insert);
				index = Utilities.bindString(displayName, index, insert);
				index = Utilities.bindInt(hidden, index, insert);
				index = Utilities.bindInt(color, index, insert);
				index = Utilities.bindInt(access_level, index, insert);
				index = Utilities.bindInt(selected, index, insert);
				index = Utilities.bindInt(sync_events, index, insert);
				index = Utilities.bindString(location, index, insert);
				Utilities.bindString(timezone, index, insert);

				// execute throws if the insert fails, for example on a repeated _id in the primary
				// key, leaving the transaction open for the caller's rollback.
				insert.execute();
				insert.close();

			} while (c.moveToNext());

			// Commits this table's rows; reached only after every row inserted.
			Utilities.execSql(db, "END;");
		}
	}

	/**
	 * Extended counterpart of writeCalendars that copies 27 columns, adding display order,
	 * reminder defaults, alert settings and view settings. No column is probed, so every one of
	 * them must be present in the provider's cursor.
	 */
	private static void writeCalendarsExtended(SQLiteDatabase db, Cursor c) {

		if (c.moveToFirst()) {

			Utilities.execSql(db, "BEGIN;");

			do {

				int id = c.getInt(c.getColumnIndex("_id"));

				int _sync_local_id = c.getInt(c.getColumnIndex("_sync_local_id"));

				int _sync_dirty = c.getInt(c.getColumnIndex("_sync_dirty"));

				int _sync_mark = c.getInt(c.getColumnIndex("_sync_mark"));

				int displayOrder = c.getInt(c.getColumnIndex("displayOrder"));

				int hidden = c.getInt(c.getColumnIndex("hidden"));

				int color = c.getInt(c.getColumnIndex("color"));

				int access_level = c.getInt(c.getColumnIndex("access_level"));

				int selected = c.getInt(c.getColumnIndex("selected"));

				int sync_events = c.getInt(c.getColumnIndex("sync_events"));

				int hide_declined = c.getInt(c.getColumnIndex("hide_declined"));

				int reminder_type = c.getInt(c.getColumnIndex("reminder_type"));

				int reminder_duration = c.getInt(c
						.getColumnIndex("reminder_duration"));

				int alerts_vibrate = c.getInt(c.getColumnIndex("alerts_vibrate"));

				int sync_source = c.getInt(c.getColumnIndex("sync_source"));

				String _sync_account = c.getString(c.getColumnIndex("_sync_account"));
				String _sync_id = c.getString(c.getColumnIndex("_sync_id"));
				String _sync_version = c.getString(c.getColumnIndex("_sync_version"));
				String _sync_time = c.getString(c.getColumnIndex("_sync_time"));
				String url = c.getString(c.getColumnIndex("url"));
				String name = c.getString(c.getColumnIndex("name"));
				String displayName = c.getString(c.getColumnIndex("displayName"));
				String location = c.getString(c.getColumnIndex("location"));
				String timezone = c.getString(c.getColumnIndex("timezone"));
				String alerts_ringtone = c.getString(c.getColumnIndex("alerts_ringtone"));
				String start_view = c.getString(c.getColumnIndex("start_view"));
				String detailed_view = c.getString(c.getColumnIndex("detailed_view"));

				// 27 placeholders for 27 columns; the bind sequence below ends with sync_source at
				// index 27.
				SQLiteStatement insert = db
						.compileStatement("Insert into calendar_calendars"
								+ "(_id" + ",_sync_account" + ",_sync_id"
								+ ",_sync_version" + ",_sync_time"
								+ ",_sync_local_id" + ",_sync_dirty"
								+ ",_sync_mark" + ",url" + ",name"
								+ ",displayName" + ",displayOrder"
								+ ",hidden" + ",color" + ",access_level"
								+ ",selected" + ",sync_events" + ",location"
								+ ",timezone" + ",hide_declined"
								+ ",reminder_type" + ",reminder_duration"
								+ ",alerts_vibrate" + ",alerts_ringtone"
								+ ",start_view" + ",detailed_view"
								+ ",sync_source" + ")values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

				int index = Utilities.bindInt(id, 1, insert);
				index = Utilities.bindString(_sync_account, index, insert);
				index = Utilities.bindString(_sync_id, index, insert);
				index = Utilities.bindString(_sync_version, index, insert);
				index = Utilities.bindString(_sync_time, index, insert);
				index = Utilities.bindInt(_sync_local_id, index, insert);
				index = Utilities.bindInt(_sync_dirty, index, insert);
				index = Utilities.bindInt(_sync_mark, index, insert);
				index = Utilities.bindString(url, index, insert);
				index = Utilities.bindString(name, index, insert);
				index = Utilities.bindString(displayName, index, insert);
				index = Utilities.bindInt(displayOrder, index, insert);
				index = Utilities.bindInt(hidden, index, insert);
				index = Utilities.bindInt(color, index, insert);
				index = Utilities.bindInt(access_level, index, insert);
				index = Utilities.bindInt(selected, index, insert);
				index = Utilities.bindInt(sync_events, index, insert);
				index = Utilities.bindString(location, index, insert);
				index = Utilities.bindString(timezone, index, insert);
				index = Utilities.bindInt(hide_declined, index, insert);
				index = Utilities.bindInt(reminder_type, index, insert);
				index = Utilities.bindInt(reminder_duration, index, insert);
				index = Utilities.bindInt(alerts_vibrate, index, insert);
				index = Utilities.bindString(alerts_ringtone, index, insert);
				index = Utilities.bindString(start_view, index, insert);
				index = Utilities.bindString(detailed_view, index, insert);
				Utilities.bindInt(sync_source, index, insert);

				insert.execute();
				insert.close();

			} while (c.moveToNext());
			Utilities.execSql(db, "END;");
		}
	}

	/**
	 * Copies every event row into calendar_events with its source _id and calendar_id, 32 columns
	 * in all, inside one BEGIN/END pair. An empty cursor writes nothing.
	 */
	private static void writeEvents(SQLiteDatabase db, Cursor c) {

		if (c.moveToFirst()) {

			Utilities.execSql(db, "BEGIN;");

			do {

				int id = c.getInt(c.getColumnIndex("_id"));
				int _sync_local_id = c.getInt(c.getColumnIndex("_sync_local_id"));
				int _sync_dirty = c.getInt(c.getColumnIndex("_sync_dirty"));
				int calendar_id = c.getInt(c.getColumnIndex("calendar_id"));
				int eventStatus = c.getInt(c.getColumnIndex("eventStatus"));
				int selfAttendeeStatus = c.getInt(c.getColumnIndex("selfAttendeeStatus"));
				int allDay =c.getInt(c.getColumnIndex("allDay"));
				int visibility = c.getInt(c.getColumnIndex("visibility"));
				int transparency = c.getInt(c.getColumnIndex("transparency"));
				int hasAlarm =c.getInt(c.getColumnIndex("hasAlarm"));
				int hasExtendedProperties = c.getInt(c.getColumnIndex("hasExtendedProperties"));
				// dtstart, dtend, originalInstanceTime and lastDate are millisecond times that do
				// not fit an int, so they are read and bound as long; originalAllDay is read as
				// long too.
				long dtstart = c.getLong(c.getColumnIndex("dtstart"));
				long dtend = c.getLong(c.getColumnIndex("dtend"));
				long originalInstanceTime =c.getLong(c.getColumnIndex("originalInstanceTime"));
				long originalAllDay = c.getLong(c.getColumnIndex("originalAllDay"));
				long lastDate = c.getLong(c.getColumnIndex("lastDate"));
				String _sync_account = c.getString(c.getColumnIndex("_sync_account"));
				String _sync_id = c.getString(c.getColumnIndex("_sync_id"));
				String _sync_version = c.getString(c.getColumnIndex("_sync_version"));
				String _sync_time = c.getString(c.getColumnIndex("_sync_time"));
				String htmlUri = c.getString(c.getColumnIndex("htmlUri"));
				String title = c.getString(c.getColumnIndex("title"));
				String eventLocation = c.getString(c.getColumnIndex("eventLocation"));
				String description = c.getString(c.getColumnIndex("description"));
				String commentsUri = c.getString(c.getColumnIndex("commentsUri"));
				String eventTimezone = c.getString(c.getColumnIndex("eventTimezone"));
				String duration = c.getString(c.getColumnIndex("duration"));
				String rrule = c.getString(c.getColumnIndex("rrule"));
				String rdate = c.getString(c.getColumnIndex("rdate"));
				String exrule = c.getString(c.getColumnIndex("exrule"));
				String exdate = c.getString(c.getColumnIndex("exdate"));
				String originalEvent = c.getString(c.getColumnIndex("originalEvent"));

				// 32 columns and 32 placeholders; lastDate is bound last at index 32.
				SQLiteStatement insert = db.compileStatement("Insert into calendar_events"
						+ "(_id"
						+ ",_sync_account"
						+ ",_sync_id"
						+ ",_sync_version"
						+ ",_sync_time"
						+ ",_sync_local_id"
						+ ",_sync_dirty"
						+ ",calendar_id"
						+ ",htmlUri"
						+ ",title"
						+ ",eventLocation"
						+ ",description"
						+ ",eventStatus"
						+ ",selfAttendeeStatus"
						+ ",commentsUri"
						+ ",dtstart"
						+ ",dtend"
						+ ",eventTimezone"
						+ ",duration"
						+ ",allDay"
						+ ",visibility"
						+ ",transparency"
						+ ",hasAlarm"
						+ ",hasExtendedProperties"
						+ ",rrule" + ",rdate" + ",exrule" + ",exdate"
						+ ",originalEvent" + ",originalInstanceTime"
						+ ",originalAllDay" + ",lastDate"
						+ ")"
						+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

				int index = Utilities.bindInt(id, 1, insert);
				index = Utilities.bindString(_sync_account, index, insert);
				index = Utilities.bindString(_sync_id, index, insert);
				index = Utilities.bindString(_sync_version, index, insert);
				index = Utilities.bindString(_sync_time, index, insert);
				index = Utilities.bindInt(_sync_local_id, index, insert);
				index = Utilities.bindInt(_sync_dirty, index, insert);
				index = Utilities.bindInt(calendar_id, index, insert);
				index = Utilities.bindString(htmlUri, index, insert);
				index = Utilities.bindString(title, index, insert);
				index = Utilities.bindString(eventLocation, index, insert);
				index = Utilities.bindString(description, index, insert);
				index = Utilities.bindInt(eventStatus, index, insert);
				index = Utilities.bindInt(selfAttendeeStatus, index, insert);
				index = Utilities.bindString(commentsUri, index, insert);
				index = Utilities.bindLong(dtstart, index, insert);
				index = Utilities.bindLong(dtend, index, insert);
				index = Utilities.bindString(eventTimezone, index, insert);
				index = Utilities.bindString(duration, index, insert);
				index = Utilities.bindInt(allDay, index, insert);
				index = Utilities.bindInt(visibility, index, insert);
				index = Utilities.bindInt(transparency, index, insert);
				index = Utilities.bindInt(hasAlarm, index, insert);
				index = Utilities.bindInt(hasExtendedProperties, index, insert);
				index = Utilities.bindString(rrule, index, insert);
				index = Utilities.bindString(rdate, index, insert);
				index = Utilities.bindString(exrule, index, insert);
				index = Utilities.bindString(exdate, index, insert);
				index = Utilities.bindString(originalEvent, index, insert);
				index = Utilities.bindLong(originalInstanceTime, index, insert);
				index = Utilities.bindLong(originalAllDay, index, insert);
				Utilities.bindLong(lastDate, index, insert);

				insert.execute();
				insert.close();

			} while (c.moveToNext());
			Utilities.execSql(db, "END;");
		}
	}

	/**
	 * Extended counterpart of writeEvents that also copies importance, iCalGUID, last_update_time
	 * and parentID, 36 columns in all. Like writeCalendarsExtended it reads these columns
	 * unprobed, so the provider's cursor must expose each of them.
	 */
	private static void writeEventsExtended(SQLiteDatabase db, Cursor c) {

		if (c.moveToFirst()) {

			Utilities.execSql(db, "BEGIN;");

			do {

				int id = c.getInt(c.getColumnIndex("_id"));

				int _sync_local_id = c.getInt(c.getColumnIndex("_sync_local_id"));

				int _sync_dirty = c.getInt(c.getColumnIndex("_sync_dirty"));

				int calendar_id = c.getInt(c.getColumnIndex("calendar_id"));

				int eventStatus = c.getInt(c.getColumnIndex("eventStatus"));

				int selfAttendeeStatus = c.getInt(c
						.getColumnIndex("selfAttendeeStatus"));

				int allDay = c.getInt(c.getColumnIndex("allDay"));

				int visibility = c.getInt(c.getColumnIndex("visibility"));

				int transparency = c.getInt(c.getColumnIndex("transparency"));

				int hasAlarm = c.getInt(c.getColumnIndex("hasAlarm"));

				int hasExtendedProperties = c.getInt(c
						.getColumnIndex("hasExtendedProperties"));

				int importance = c.getInt(c.getColumnIndex("importance"));

				int parentId = c.getInt(c.getColumnIndex("parentID"));

				long dtstart = c.getLong(c.getColumnIndex("dtstart"));

				long dtend = c.getLong(c.getColumnIndex("dtend"));

				long originalInstanceTime = c.getLong(c.getColumnIndex("originalInstanceTime"));

				long originalAllDay = c.getLong(c.getColumnIndex("originalAllDay"));

				long lastDate = c.getLong(c.getColumnIndex("lastDate"));

				String _sync_account = c.getString(c.getColumnIndex("_sync_account"));
				String _sync_id = c.getString(c.getColumnIndex("_sync_id"));
				String _sync_version = c.getString(c.getColumnIndex("_sync_version"));
				String _sync_time = c.getString(c.getColumnIndex("_sync_time"));
				String htmlUri = c.getString(c.getColumnIndex("htmlUri"));
				String title = c.getString(c.getColumnIndex("title"));
				String eventLocation = c.getString(c.getColumnIndex("eventLocation"));
				String description = c.getString(c.getColumnIndex("description"));
				String commentsUri = c.getString(c.getColumnIndex("commentsUri"));
				String eventTimezone = c.getString(c.getColumnIndex("eventTimezone"));
				String duration = c.getString(c.getColumnIndex("duration"));
				String rrule = c.getString(c.getColumnIndex("rrule"));
				String rdate = c.getString(c.getColumnIndex("rdate"));
				String exrule = c.getString(c.getColumnIndex("exrule"));
				String exdate = c.getString(c.getColumnIndex("exdate"));
				String originalEvent = c.getString(c.getColumnIndex("originalEvent"));
				String iCalGUID = c.getString(c.getColumnIndex("iCalGUID"));
				String last_update_time = c.getString(c.getColumnIndex("last_update_time"));

				// 36 placeholders; parentID is bound last at index 36.
				SQLiteStatement insert = db.compileStatement("Insert into calendar_events"
						+ "(_id"
						+ ",_sync_account"
						+ ",_sync_id"
						+ ",_sync_version"
						+ ",_sync_time"
						+ ",_sync_local_id"
						+ ",_sync_dirty"
						+ ",calendar_id"
						+ ",htmlUri"
						+ ",title"
						+ ",eventLocation"
						+ ",description"
						+ ",eventStatus"
						+ ",selfAttendeeStatus"
						+ ",commentsUri"
						+ ",dtstart"
						+ ",dtend"
						+ ",eventTimezone"
						+ ",duration"
						+ ",allDay"
						+ ",visibility"
						+ ",transparency"
						+ ",hasAlarm"
						+ ",hasExtendedProperties"
						+ ",importance"
						+ ",rrule"
						+ ",rdate"
						+ ",exrule"
						+ ",exdate"
						+ ",originalEvent"
						+ ",originalInstanceTime"
						+ ",originalAllDay"
						+ ",lastDate"
						+ ",iCalGUID"
						+ ",last_update_time"
						+ ",parentID"
						+ ")values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

				);

				int index = Utilities.bindInt(id, 1, insert);
				index = Utilities.bindString(_sync_account, index, insert);
				index = Utilities.bindString(_sync_id, index, insert);
				index = Utilities.bindString(_sync_version, index, insert);
				index = Utilities.bindString(_sync_time, index, insert);
				index = Utilities.bindInt(_sync_local_id, index, insert);
				index = Utilities.bindInt(_sync_dirty, index, insert);
				index = Utilities.bindInt(calendar_id, index, insert);
				index = Utilities.bindString(htmlUri, index, insert);
				index = Utilities.bindString(title, index, insert);
				index = Utilities.bindString(eventLocation, index, insert);
				index = Utilities.bindString(description, index, insert);
				index = Utilities.bindInt(eventStatus, index, insert);
				index = Utilities.bindInt(selfAttendeeStatus, index, insert);
				index = Utilities.bindString(commentsUri, index, insert);
				index = Utilities.bindLong(dtstart, index, insert);
				index = Utilities.bindLong(dtend, index, insert);
				index = Utilities.bindString(eventTimezone, index, insert);
				index = Utilities.bindString(duration, index, insert);
				index = Utilities.bindInt(allDay, index, insert);
				index = Utilities.bindInt(visibility, index, insert);
				index = Utilities.bindInt(transparency, index, insert);
				index = Utilities.bindInt(hasAlarm, index, insert);
				index = Utilities.bindInt(hasExtendedProperties, index, insert);
				index = Utilities.bindInt(importance, index, insert);
				index = Utilities.bindString(rrule, index, insert);
				index = Utilities.bindString(rdate, index, insert);
				index = Utilities.bindString(exrule, index, insert);
				index = Utilities.bindString(exdate, index, insert);
				index = Utilities.bindString(originalEvent, index, insert);
				index = Utilities.bindLong(originalInstanceTime, index, insert);
				index = Utilities.bindLong(originalAllDay, index, insert);
				index = Utilities.bindLong(lastDate, index, insert);
				index = Utilities.bindString(iCalGUID, index, insert);
				index = Utilities.bindString(last_update_time, index, insert);
				Utilities.bindInt(parentId, index, insert);

				insert.execute();
				insert.close();

			} while (c.moveToNext());
			Utilities.execSql(db, "END;");
		}
	}

	/**
	 * Copies attendee rows with their source _id and event_id; the viewed column is not read and
	 * keeps its default of 0.
	 */
	private static void writeAttendees(SQLiteDatabase db, Cursor c) {

		if (c.moveToFirst()) {

			Utilities.execSql(db, "BEGIN;");

			do {

				int id = c.getInt(c.getColumnIndex("_id"));
				int event_id = c.getInt(c.getColumnIndex("event_id"));
				int attendeeStatus = c.getInt(c.getColumnIndex("attendeeStatus"));
				int attendeeRelationship = c.getInt(c.getColumnIndex("attendeeRelationship"));
				int attendeeType = c.getInt(c.getColumnIndex("attendeeType"));
				String attendeeName = c.getString(c.getColumnIndex("attendeeName"));
				String attendeeEmail = c.getString(c.getColumnIndex("attendeeEmail"));

				SQLiteStatement insert = db.compileStatement("Insert into calendar_attendees"
						+ "(_id"
						+ ",event_id"
						+ ",attendeeStatus"
						+ ",attendeeRelationship"
						+ ",attendeeType"
						+ ",attendeeName"
						+ ",attendeeEmail"
						+ ")values(?,?,?,?,?,?,?)");

				int index = Utilities.bindInt(id, 1, insert);
				index = Utilities.bindInt(event_id, index, insert);
				index = Utilities.bindInt(attendeeStatus, index, insert);
				index = Utilities.bindInt(attendeeRelationship, index, insert);
				index = Utilities.bindInt(attendeeType, index, insert);
				index = Utilities.bindString(attendeeName, index, insert);
				Utilities.bindString(attendeeEmail, index, insert);

				insert.execute();
				insert.close();

			} while (c.moveToNext());
			Utilities.execSql(db, "END;");
		}

	}

	/**
	 * Copies reminders keeping _id and event_id, which ties each reminder to its event's source
	 * _id inside the backup.
	 */
	private static void writeReminders(SQLiteDatabase db, Cursor c) {
		if (c.moveToFirst()) {

			Utilities.execSql(db, "BEGIN;");

			do {
				 
				int id = c.getInt(c.getColumnIndex("_id"));
				int event_id = c.getInt(c.getColumnIndex("event_id"));
				int minutes = c.getInt(c.getColumnIndex("minutes"));
				int method = c.getInt(c.getColumnIndex("method"));

				SQLiteStatement insert = db
						.compileStatement("Insert into calendar_reminders"
								+ "(_id,event_id,minutes,method) values(?,?,?,?)");

				int index = Utilities.bindInt(id, 1, insert);
				index = Utilities.bindInt(event_id, index, insert);
				index = Utilities.bindInt(minutes, index, insert);
				Utilities.bindInt(method, index, insert);

				insert.execute();
				insert.close();

			} while (c.moveToNext());
			Utilities.execSql(db, "END;");
		}

	}

	/**
	 * Copies alert rows from the seven-column cursor built in backupCalendar; begin, end and
	 * alarmTime are bound as long.
	 */
	private static void writeAlerts(SQLiteDatabase db, Cursor c) {
		if (c.moveToFirst()) {

			Utilities.execSql(db, "BEGIN;");

			do {
 
				int id = c.getInt(c.getColumnIndex("_id"));
				int event_id = c.getInt(c.getColumnIndex("event_id"));

				int state = c.getInt(c.getColumnIndex("state"));
				int minutes = c.getInt(c.getColumnIndex("minutes"));
				long begin = c.getLong(c.getColumnIndex("begin"));
				long end = c.getLong(c.getColumnIndex("end"));
				long alarmTime = c.getLong(c.getColumnIndex("alarmTime"));

				// The bind order differs from the read order: begin, end and alarmTime come before
				// state and minutes, matching this column list.
				SQLiteStatement insert = db
						.compileStatement("Insert into calendar_calendaralerts"
								+ "(_id,event_id,begin,end,alarmTime,state,minutes)values(?,?,?,?,?,?,?)");

				int index = Utilities.bindInt(id, 1, insert);
				index = Utilities.bindInt(event_id, index, insert);
				index = Utilities.bindLong(begin, index, insert);
				index = Utilities.bindLong(end, index, insert);
				index = Utilities.bindLong(alarmTime, index, insert);
				index = Utilities.bindInt(state, index, insert);
				Utilities.bindInt(minutes, index, insert);

				insert.execute();
				insert.close();

			} while (c.moveToNext());
			Utilities.execSql(db, "END;");
		}

	}

	/**
	 * Copies name/value rows per event, keeping _id and event_id.
	 */
	private static void writeExtendedProperties(SQLiteDatabase db, Cursor c) {

		if (c.moveToFirst()) {

			Utilities.execSql(db, "BEGIN;");

			do {
 
				int id = c.getInt(c.getColumnIndex("_id"));
				int event_id = c.getInt(c.getColumnIndex("event_id"));
				String name = c.getString(c.getColumnIndex("name"));
				String value = c.getString(c.getColumnIndex("value"));

				SQLiteStatement insert = db.compileStatement("Insert into calendar_extendedproperties"
						+ "(_id,event_id,name,value)values(?,?,?,?)");

				int index = Utilities.bindInt(id, 1, insert);
				index = Utilities.bindInt(event_id, index, insert);
				index = Utilities.bindString(name, index, insert);
				Utilities.bindString(value, index, insert);

				insert.execute();
				insert.close();

			} while (c.moveToNext());
			Utilities.execSql(db, "END;");
		}
	}

	/**
	 * Returns the display name of the first calendar the provider lists, delegating on SDK 14 and
	 * later. Below that, any exception, such as a failing query, is swallowed and null is
	 * returned, as it is when no calendar exists.
	 */
	public static String getCalendarName(ContentResolver cr) {
		String ret = null;
		if (MainBackup.sdkVersion >= 14) {
			ret = CalendarContractBackup.getCalendarName(cr);
		} else {

			// Same authority rule as backupCalendar: com.android.calendar on SDK 8 and later,
			// calendar below.
			String calAuthority = "calendar";

			try {
				if (MainBackup.sdkVersion >= 9) {
					calAuthority = "com.android.calendar";
				}

				if (MainBackup.sdkVersion == 8) {
					calAuthority = "com.android.calendar";
				}

				ret = getCalendarDisplayName(calAuthority, cr);

			} catch (Exception ex) {

			}
		}
		return ret;
	}

	/**
	 * Restores the backed-up calendar into the device provider, delegating on SDK 14 and later and
	 * refusing a backup taken on SDK 14 or later when the device is below that. Otherwise the
	 * steps run in a fixed order: resolve the target calendar, optionally delete its events,
	 * insert the events to fill eventIdMap, then restore the dependent rows that need that map.
	 */
	public static void restoreCalendar(Context ctx, ContentResolver cr)
			throws Exception {
		if (MainBackup.sdkVersion >= 14) {
			CalendarContractBackup.restoreCalendar(ctx, cr);
		} else {

			// A backup from SDK 14 or later cannot be restored on this path, so the method stops
			// before opening anything.
			if (MainBackup.backupSdkVersion >= 14) {
				throw new Exception(ctx.getString(R.string.CalendarRegressionError));
			}

			String calAuthority = "calendar";

			if (MainBackup.sdkVersion >= 9) {
				calAuthority = "com.android.calendar";
			}

			if (MainBackup.sdkVersion == 8) {
				calAuthority = "com.android.calendar";
			}

			// Opens the backup named by dbName, whereas backupCalendar writes to a file named by
			// the device id.
			SQLiteDatabase db = Utilities.openDatabase(ctx, MainBackup.tempFolder
					+ MainBackup.dbName + MainBackup.dbExtension);
			if (db == null) {
				throw new Exception(ctx
						.getString(R.string.ErrorOpenDB));
			}

			Cursor c = null;

			try {

				Utilities.updateProgress(MainBackup.progressDialog, ctx.getString(R.string.Removing)
						+ ctx.getString(R.string.Calendar), -1, -1,
						MyBackup.instance);

				// A new map per restore, so ids from an earlier run do not carry over into this
				// one.
				eventIdMap = new Hashtable();

				// The first calendar the provider returns becomes the target for every restored
				// event; -1 means the provider has none.
				calendarId = getCalendarId(calAuthority, cr);

				if (calendarId == -1) {
					throw new Exception(ctx.getString(R.string.noCalendar));
				}

				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

				// appendCalendar defaults to false, so unless that preference is set the target
				// calendar is emptied before restoring.
				if (!prefs.getBoolean("appendCalendar", false)) {

					Cursor calCursor = cr.query(Uri.parse("content://"
							+ calAuthority + "/events"), null, "calendar_id="
							+ calendarId, null, null);

					if (calCursor.moveToFirst()) {

						do {

							// remove the existing events of the target calendar
							int eventId = calCursor
									.getInt(calCursor.getColumnIndex("_id"));

							// The event is deleted by its own URI, then its reminders and alerts
							// by an event_id selection; attendees and extended properties are not
							// deleted here.
							cr.delete(Uri.parse("content://" + calAuthority
									+ "/events/" + eventId), null, null);
							cr.delete(Uri.parse("content://" + calAuthority
									+ "/reminders"), "event_id=" + eventId,
									null);
							cr.delete(Uri.parse("content://" + calAuthority
									+ "/calendar_alerts"), "event_id="
									+ eventId, null);

						} while (calCursor.moveToNext());

					}

					calCursor.close();

				}

				Utilities.updateProgress(MainBackup.progressDialog, ctx.getString(R.string.Restoring)
						+ ctx.getString(R.string.Calendar), -1, -1,
						MyBackup.instance);

				// Reads all backed-up events; restoreEvents works on either backup kind because
				// calendar_events holds both column sets.
				c = db.rawQuery("Select * from calendar_events;", null);

				// The extended restore runs only when both the device and the backup use extended
				// columns; if either does not, the basic restore runs and importance, iCalGUID,
				// last_update_time and parentID are not sent.
				if (MainBackup.extendedCalendar != 0 && MainBackup.backupExtendedCalendar != 0) {
					restoreEventsExtended(calAuthority, c, cr);
				} else {
					restoreEvents(calAuthority, c, cr);
				}

				c.close();

				// Must follow the event restore, because the dependent rows find their new event
				// only through eventIdMap.
				restoreEventRows(calAuthority, db, cr, prefs);

			} catch (Exception ex) {
				AppLog.logException(ex, "e");

				if (c != null)
					c.close();
				
				// The cursor is closed before rethrowing with the message only; the finally block
				// still closes the database.
				throw new Exception(ex.getMessage());
				
			} finally {

				if (db != null) {
					try {
						db.close();
					} catch (Exception inex) {
						AppLog.logException(inex, "e");
					}
				}

			}
		}
	}

	/**
	 * Inserts each backed-up event into the target calendar through the provider and records old
	 * id to new id in eventIdMap. Sync fields, htmlUri and commentsUri are not restored, and the
	 * provider assigns new _ids. One ContentValues object is reused and cleared per row.
	 */
	private static void restoreEvents(String calAuthority, Cursor c,
			ContentResolver cr) {
		ContentValues values = new ContentValues();

		if (c.moveToFirst()) {

			do {

				int eventStatus = c.getInt(c.getColumnIndex("eventStatus"));
				int selfAttendeeStatus = c.getInt(c .getColumnIndex("selfAttendeeStatus"));
				int allDay = c.getInt(c.getColumnIndex("allDay"));
				int visibility = c.getInt(c.getColumnIndex("visibility"));
				int transparency = c.getInt(c.getColumnIndex("transparency"));
				int hasAlarm = c.getInt(c.getColumnIndex("hasAlarm"));
				int hasExtendedProperties = c.getInt(c .getColumnIndex("hasExtendedProperties"));
				long dtstart = c.getLong(c.getColumnIndex("dtstart"));
				long dtend = c.getLong(c.getColumnIndex("dtend"));
				long originalInstanceTime = c.getLong(c  .getColumnIndex("originalInstanceTime"));
				long originalAllDay = c.getLong(c.getColumnIndex("originalAllDay"));
				long lastDate = c.getLong(c.getColumnIndex("lastDate"));

				String title = c.getString(c.getColumnIndex("title"));
				String eventLocation = c.getString(c .getColumnIndex("eventLocation"));
				String description = c.getString(c.getColumnIndex("description"));
				String eventTimezone = c.getString(c  .getColumnIndex("eventTimezone"));
				String duration = c.getString(c.getColumnIndex("duration"));
				String rrule = c.getString(c.getColumnIndex("rrule"));
				String rdate = c.getString(c.getColumnIndex("rdate"));
				String exrule = c.getString(c.getColumnIndex("exrule"));
				String exdate = c.getString(c.getColumnIndex("exdate"));
				String originalEvent = c.getString(c .getColumnIndex("originalEvent"));

				// Strings pass through cleanValue so values from format-300 backups arrive without
				// their surrounding quotes and the text Null becomes a real null.
				title = cleanValue(title);

				eventLocation = cleanValue(eventLocation);

				description = cleanValue(description);

				eventTimezone = cleanValue(eventTimezone);

				duration = cleanValue(duration);

				rrule = cleanValue(rrule);

				rdate = cleanValue(rdate);

				exrule = cleanValue(exrule);

				exdate = cleanValue(exdate);

				originalEvent = cleanValue(originalEvent);

				values.clear();
				// Every event goes into the single target calendar, not the calendar_id stored in
				// the backup.
				values.put("calendar_id", calendarId);

				// A null string is left out rather than put, so the provider applies its own
				// default for that column.
				if (title != null) {
					values.put("title", title);
				}

				if (eventLocation != null) {
					values.put("eventLocation", eventLocation);
				}

				if (description != null) {
					values.put("description", description);
				}

				values.put("eventStatus", eventStatus);
				values.put("selfAttendeeStatus", selfAttendeeStatus);
				values.put("dtstart", dtstart);
				values.put("dtend", dtend);

				if (eventTimezone != null) {
					values.put("eventTimezone", eventTimezone);
				}

				if (duration != null) {
					values.put("duration", duration);
				}

				values.put("allDay", allDay);
				values.put("visibility", visibility);
				values.put("transparency", transparency);
				values.put("hasAlarm", hasAlarm);
				values.put("hasExtendedProperties", hasExtendedProperties);

				if (rrule != null) {
					values.put("rrule", rrule);
				}

				if (rdate != null) {
					values.put("rdate", rdate);
				}

				if (exrule != null) {
					values.put("exrule", exrule);
				}

				if (exdate != null) {
					values.put("exdate", exdate);
				}
				if (originalEvent != null) {
					values.put("originalEvent", originalEvent);
				}

				// 0 counts as unset for these three longs and the column is left out of the
				// insert; for example originalAllDay 0 is omitted while 1 is sent.
				if (originalInstanceTime != 0) {
					values.put("originalInstanceTime", originalInstanceTime);
				}

				if (originalAllDay != 0) {
					values.put("originalAllDay", originalAllDay);
				}

				if (lastDate != 0) {
					values.put("lastDate", lastDate);
				}

				// The provider returns the new row's URI; a null result means no event was
				// inserted.
				Uri tmpUri = cr.insert(Uri.parse("content://" + calAuthority
						+ "/events"), values);

				// map the backed-up event id to the id of the newly inserted event
				if (tmpUri != null) {
					String myEventId = tmpUri.getPathSegments().get(1);
					eventIdMap.put(c.getInt(c.getColumnIndex("_id")), Integer
							.parseInt(myEventId));
				} else {
					// An event left out of the map later has its reminders, alerts and attendees
					// skipped.
					System.out.print(tmpUri);
				}

			} while (c.moveToNext());

		}

	}

	/**
	 * Extended counterpart of restoreEvents that also sends importance, iCalGUID, last_update_time
	 * and parentID. Unlike the basic version it puts string columns even when they are null, so
	 * the provider receives explicit null values for them.
	 */
	private static void restoreEventsExtended(String calAuthority, Cursor c,
			ContentResolver cr) {

		ContentValues values = new ContentValues();

		if (c.moveToFirst()) {

			do { 

				int eventStatus = c.getInt(c.getColumnIndex("eventStatus"));
				int selfAttendeeStatus = c  .getInt(c
						.getColumnIndex("selfAttendeeStatus"));
				int allDay = c.getInt(c.getColumnIndex("allDay"));
				int visibility = c .getInt(c.getColumnIndex("visibility"));
				int transparency = c.getInt(c
						.getColumnIndex("transparency"));
				int hasAlarm = c.getInt(c.getColumnIndex("hasAlarm"));
				int hasExtendedProperties = c
						.getInt(c
								.getColumnIndex("hasExtendedProperties"));
				int importance = c.getInt(c.getColumnIndex("importance"));
				int parentId = c.getInt(c.getColumnIndex("parentID"));
				long dtstart = c.getLong(c.getColumnIndex("dtstart"));
				long dtend = c.getLong(c.getColumnIndex("dtend"));
				long originalInstanceTime = c
						.getLong(c.getColumnIndex("originalInstanceTime"));
				long originalAllDay = c
						.getLong(c.getColumnIndex("originalAllDay"));
				long lastDate = c.getLong(c.getColumnIndex("lastDate"));

				String title = c.getString(c.getColumnIndex("title"));
				String eventLocation = c
						.getString(c.getColumnIndex("eventLocation"));
				String description = c.getString(c
						.getColumnIndex("description"));
				String eventTimezone = c.getString(c
						.getColumnIndex("eventTimezone"));
				String duration = c.getString(c.getColumnIndex("duration"));
				String rrule = c.getString(c.getColumnIndex("rrule"));
				String rdate = c.getString(c.getColumnIndex("rdate"));
				String exrule = c.getString(c.getColumnIndex("exrule"));
				String exdate = c.getString(c.getColumnIndex("exdate"));
				String originalEvent = c.getString(c
						.getColumnIndex("originalEvent"));
				String iCalGUID = c.getString(c.getColumnIndex("iCalGUID"));
				String last_update_time = c.getString(c
						.getColumnIndex("last_update_time"));

				title = cleanValue(title);

				eventLocation = cleanValue(eventLocation);

				description = cleanValue(description);

				eventTimezone = cleanValue(eventTimezone);

				duration = cleanValue(duration);

				rrule = cleanValue(rrule);

				rdate = cleanValue(rdate);

				exrule = cleanValue(exrule);

				exdate = cleanValue(exdate);

				originalEvent = cleanValue(originalEvent);

				iCalGUID = cleanValue(iCalGUID);

				last_update_time = cleanValue(last_update_time);

				values.clear();
				values.put("calendar_id", calendarId); 
				values.put("title", title);
				values.put("eventLocation", eventLocation);
				values.put("description", description);

				// An eventStatus of 0 is left out here so the provider default applies, whereas
				// restoreEvents always sends it.
				if (eventStatus != 0) {
					values.put("eventStatus", eventStatus);
				}

				values.put("selfAttendeeStatus", selfAttendeeStatus);
				values.put("dtstart", dtstart);
				values.put("dtend", dtend);
				values.put("eventTimezone", eventTimezone);

				values.put("duration", duration);
				values.put("allDay", allDay);
				values.put("visibility", visibility);
				values.put("transparency", transparency);
				values.put("hasAlarm", hasAlarm);
				values.put("hasExtendedProperties", hasExtendedProperties);
				values.put("importance", importance);

				values.put("rrule", rrule);
				values.put("rdate", rdate);
				values.put("exrule", exrule);
				values.put("exdate", exdate);
				values.put("originalEvent", originalEvent);

				if (originalInstanceTime != 0) {
					values.put("originalInstanceTime", originalInstanceTime);
				}

				if (originalAllDay != 0) {
					values.put("originalAllDay", originalAllDay);
				}

				if (lastDate != 0) {
					values.put("lastDate", lastDate);
				}

				values.put("iCalGUID", iCalGUID);
				values.put("last_update_time", last_update_time);

				// parentID 0 is treated as no parent and left out; a non-zero parentID is copied
				// as stored, not translated through eventIdMap.
				if (parentId != 0) {
					values.put("parentID", parentId);
				}

				Uri tmpUri = cr.insert(Uri.parse("content://" + calAuthority
						+ "/events"), values);

				// Same id extraction as restoreEvents: the second path segment of the returned
				// URI.
				String myEventId = tmpUri.getPathSegments().get(1);

				eventIdMap.put(c.getInt(c.getColumnIndex("_id")), Integer
						.parseInt(myEventId));

			} while (c.moveToNext());

		}

	}

	/**
	 * Restores the reminders, alerts, extended properties and (insertCalendarAttendees) attendees
	 * of the events just restored, through eventIdMap.
	 */
	static void restoreEventRows(String calAuthority, SQLiteDatabase db, ContentResolver cr,
			SharedPreferences prefs) {
		// Each dependent table is read with its own cursor, closed right after its restore method
		// returns.
		Cursor c = db.rawQuery("Select * from calendar_reminders;", null);
		restoreReminders(calAuthority, c, cr);
		c.close();

		c = db.rawQuery("Select * from calendar_calendaralerts;", null);
		restoreAlerts(calAuthority, c, cr);
		c.close();

		c = db.rawQuery("Select * from calendar_extendedproperties;",
				null);
		restoreExtendedProperties(calAuthority, c, cr);
		c.close();

		// Attendees are restored only on SDK 5 and later and only when insertCalendarAttendees is
		// set, which defaults to false.
		if (!(MainBackup.sdkVersion < 5)) {

			if (prefs.getBoolean("insertCalendarAttendees", false)) {
				c = db.rawQuery("Select * from calendar_attendees;",
						null);
				restoreAttendees(calAuthority, c, cr);
				c.close();
			}

		}
	}

	/**
	 * Inserts the attendees with their event_id translated to the new event; the provider assigns
	 * new _ids. Name and email pass through cleanValue.
	 */
	private static void restoreAttendees(String calAuthority, Cursor c,
			ContentResolver cr) {

		ContentValues values = new ContentValues();

		if (c.moveToFirst()) {

			do {

				int event_id = c.getInt(c.getColumnIndex("event_id"));

				// only attendees of restored events are inserted
				if (eventIdMap.get(event_id) != null) {

					int attendeeStatus = c
							.getInt(c.getColumnIndex("attendeeStatus"));
					int attendeeRelationship = c.getInt(c
							.getColumnIndex("attendeeRelationship"));
					int attendeeType = c.getInt(c
							.getColumnIndex("attendeeType"));
					String attendeeName = c.getString(c
							.getColumnIndex("attendeeName"));
					String attendeeEmail = c.getString(c
							.getColumnIndex("attendeeEmail"));

					attendeeName = cleanValue(attendeeName);

					attendeeEmail = cleanValue(attendeeEmail);

					values.clear();

					// The cast holds because the map's values are boxed Integer from
					// Integer.parseInt.
					values.put("event_id", (Integer) eventIdMap.get(event_id));
					values.put("attendeeStatus", attendeeStatus);
					values.put("attendeeRelationship", attendeeRelationship);
					values.put("attendeeType", attendeeType);
					values.put("attendeeName", attendeeName);
					values.put("attendeeEmail", attendeeEmail);

					cr.insert(Uri.parse("content://" + calAuthority
							+ "/attendees"), values);

				}

			} while (c.moveToNext());

		}

	}

	/**
	 * Inserts reminders with their event_id replaced by the new event's id; _id is not sent, so
	 * the provider assigns it.
	 */
	private static void restoreReminders(String calAuthority, Cursor c,
			ContentResolver cr) {

		ContentValues values = new ContentValues();

		if (c.moveToFirst()) {

			do {

				int event_id = c.getInt(c.getColumnIndex("event_id"));
				int minutes = c.getInt(c.getColumnIndex("minutes"));
				int method = c.getInt(c.getColumnIndex("method"));

				// The event id is looked up in the map filled by the event restore. An event_id
				// with no entry there (its event was not restored) is skipped.
				if (eventIdMap.get(event_id) == null)
					continue;

				// The continue above still advances the cursor, because continue in a do-while
				// loop jumps to the c.moveToNext() condition.
				values.clear();

				// The int event_id boxes to Integer for the lookup, matching the Integer keys put
				// by the event restores; keys of another boxed type would never match.
				values.put("event_id", (Integer) eventIdMap.get(event_id));
				values.put("minutes", minutes);
				values.put("method", method);

				cr.insert(Uri.parse("content://" + calAuthority + "/reminders"),
						values);

			} while (c.moveToNext());

		}

	}

	/**
	 * Inserts alerts for mapped events with a translated event_id; begin, end, alarmTime, state
	 * and minutes are copied unchanged, so the alarm times are those stored at backup.
	 */
	private static void restoreAlerts(String calAuthority, Cursor c,
			ContentResolver cr) {

		ContentValues values = new ContentValues();

		if (c.moveToFirst()) {

			do {

				int event_id = c.getInt(c.getColumnIndex("event_id"));
				int state = c.getInt(c.getColumnIndex("state"));
				int minutes = c.getInt(c.getColumnIndex("minutes"));
				long begin = c.getLong(c.getColumnIndex("begin"));
				long end = c.getLong(c.getColumnIndex("end"));
				long alarmTime = c.getLong(c.getColumnIndex("alarmTime"));

				// only alerts of restored events are inserted
				if (eventIdMap.get(event_id) == null)
					continue;

				values.clear();

				values.put("event_id", (Integer) eventIdMap.get(event_id));
				values.put("state", state);
				values.put("minutes", minutes);
				values.put("begin", begin);
				values.put("end", end);
				values.put("alarmTime", alarmTime);

				cr.insert(Uri.parse("content://" + calAuthority
						+ "/calendar_alerts"), values);

			} while (c.moveToNext());

		}

	}

	/**
	 * Inserts each extended property row with its event_id translated through eventIdMap; name and
	 * value go through cleanValue.
	 */
	private static void restoreExtendedProperties(String calAuthority,
			Cursor c, ContentResolver cr) {

		ContentValues values = new ContentValues();

		if (c.moveToFirst()) {

			do {

				int event_id = c.getInt(c.getColumnIndex("event_id"));
				String name = c.getString(c.getColumnIndex("name"));
				String value = c.getString(c.getColumnIndex("value"));

				name = cleanValue(name);

				value = cleanValue(value);

				values.clear();

				values.put("event_id", (Integer) eventIdMap.get(event_id));
				values.put("name", name);
				values.put("value", value);

				cr.insert(Uri.parse("content://" + calAuthority
						+ "/extendedproperties"), values);

			} while (c.moveToNext());

		}

	}

	/**
	 * Returns the _id of the first row the calendars query yields, with no selection or sort
	 * order, so the choice follows the provider's default order; -1 if there are no calendars.
	 */
	private static int getCalendarId(String calAuthority, ContentResolver cr) {

		Cursor calCursor = cr.query(Uri.parse("content://" + calAuthority
				+ "/calendars"), null, null, null, null);

		int calId = -1;

		if (calCursor.moveToFirst()) {
			calId = calCursor.getInt(calCursor.getColumnIndex("_id"));
		}

		calCursor.close();
		return calId;
	}

	/**
	 * Reads displayName from the same first calendar row getCalendarId would pick; null when no
	 * calendar exists.
	 */
	private static String getCalendarDisplayName(String calAuthority,
			ContentResolver cr) {

		Cursor calCursor = cr.query(Uri.parse("content://" + calAuthority
				+ "/calendars"), null, null, null, null);

		String calName = null;

		if (calCursor.moveToFirst()) {
			calName = calCursor.getString(calCursor.getColumnIndex("displayName"));
		}

		calCursor.close();

		return calName;
	}

	// for backup format 300: "Null" becomes null and single quotes around a value are removed
	private static String cleanValue(String value) {
		// Any other format returns the value unchanged, including the text Null and quoted values.
		if (MainBackup.backupFormat == 300) {
			if (value != null) {
				// The match is exact and case-sensitive: Null becomes null, while NULL stays text.
				// A lone quote character stays as it is, since the length must be above 1.
				if (value.equals("Null")) {
					value = null;
				} else if (value.length() > 1 && value.startsWith("'") && value.endsWith("'")) {
					// For example, 'Lunch' becomes Lunch and 'Ann''s' becomes Ann's: the outer pair
					// goes and each doubled quote inside is one again.
					value = value.substring(1, value.length() - 1).replace("''", "'");
				}
			} else {
				// A null input stays null.
				value = null;
			}
		}

		return value;
	}

}
