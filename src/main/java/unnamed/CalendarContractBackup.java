/*
 * Moves calendar data between the CalendarContract provider and the calendar_* tables of a backup
 * database. backupCalendar copies six provider tables through copyRows inside one transaction and
 * then records the backup info. restoreCalendar puts the rows of calendar_events back into the
 * device's first calendar and fills CalendarBackup.eventIdMap, mapping old event ids to new ones,
 * before handing over to CalendarBackup.restoreEventRows. getCalendarName returns the display name
 * of that same first calendar.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.MyBackup;
import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

import java.util.Hashtable;

/**
 * The calendar of SDK 14 and later (CalendarContract), written into and read from the same
 * calendar_* tables CalendarBackup uses for the older provider. A column goes across when the
 * provider and the table both have it.
 */
public class CalendarContractBackup {

	/**
	 * The columns copied back on restore. _id and calendar_id are not among them, because the
	 * provider assigns a new id and the target calendar is set separately.
	 */
	static final String[] EVENT_COLUMNS = new String[] { "title", "eventLocation", "description", "eventStatus",
			"dtstart", "dtend", "eventTimezone", "duration", "allDay", "hasAlarm", "rrule", "rdate", "exrule",
			"exdate", "originalInstanceTime", "originalAllDay", "lastDate" };

	public static void backupCalendar(Context ctx, int mode) throws Exception {
		// mode only controls the progress text: INTERACTIVE updates the dialog, and any other
		// value runs without it.
		if (mode == StateConstants.INTERACTIVE.intValue())
			Utilities.updateProgress(MainBackup.progressDialog, ctx.getString(R.string.BackingUpCalendar), -1, -1,
					MyBackup.instance);
		SQLiteDatabase db = CalendarBackup.OpenCalDatabase(ctx);
		ContentResolver cr = ctx.getContentResolver();
		try {
			// BEGIN and END enclose all six copies, so a failure in any one of them lets the
			// ROLLBACK below undo the rows the others already wrote.
			Utilities.execSql(db, "BEGIN;");
			copyRows(db, "calendar_calendars", cr.query(CalendarContract.Calendars.CONTENT_URI, null, null, null, null));
			copyRows(db, "calendar_events", cr.query(CalendarContract.Events.CONTENT_URI, null, null, null, null));
			copyRows(db, "calendar_attendees", cr.query(CalendarContract.Attendees.CONTENT_URI, null, null, null, null));
			copyRows(db, "calendar_reminders", cr.query(CalendarContract.Reminders.CONTENT_URI, null, null, null, null));
			copyRows(db, "calendar_calendaralerts", cr.query(CalendarContract.CalendarAlerts.CONTENT_URI, null, null, null, null));
			copyRows(db, "calendar_extendedproperties",
					cr.query(CalendarContract.ExtendedProperties.CONTENT_URI, null, null, null, null));
			Utilities.execSql(db, "END;");
			// Runs after END, so the info is saved only once every copy has committed. 14 is also
			// the AppID that DataRestoreThread sends to the calendar restore.
			Utilities.saveBackupInfo(db, 14, ctx.getString(R.string.Calendar), 10);
		} catch (Exception ex) {
			AppLog.logException(ex, "e");
			try {
				// If ROLLBACK fails too, that error is only logged, so the original message is
				// still the one that is rethrown.
				Utilities.execSql(db, "ROLLBACK;");
			} catch (Exception inex) {
				AppLog.logException(inex, "e");
			}
			throw new Exception(ex.getMessage());
		} finally {
			db.close();
		}
	}

	/** Copies the cursor's rows into the table, the columns both have (NULLs left to the table's defaults, blobs as blobs); a null cursor copies nothing. */
	static void copyRows(SQLiteDatabase db, String table, Cursor c) {
		if (c == null)
			return;
		// The limit 0 query reads the target table's column names without fetching rows. These
		// names, not the provider's, decide which columns are copied.
		Cursor t = db.rawQuery("select * from " + table + " limit 0", null);
		String[] columns = t.getColumnNames();
		t.close();
		int[] index = new int[columns.length];
		for (int i = 0; i < columns.length; i++)
			index[i] = c.getColumnIndex(columns[i]);
		while (c.moveToNext()) {
			ContentValues cv = new ContentValues();
			for (int i = 0; i < columns.length; i++) {
				// Blobs go in as bytes. Every other non-null value goes in as its string form, and
				// SQLite column affinity decides how it is stored.
				if (index[i] >= 0 && !c.isNull(index[i]) && c.getType(index[i]) == Cursor.FIELD_TYPE_BLOB)
					cv.put(columns[i], c.getBlob(index[i]));
				else if (index[i] >= 0 && !c.isNull(index[i]))
					cv.put(columns[i], c.getString(index[i]));
			}
			// SQLiteDatabase.insert reports a failed row by returning -1 rather than throwing. The
			// result is ignored here, so one bad row does not stop the copy.
			db.insert(table, null, cv);
		}
		// The cursor is closed here, so callers hand it over and must not use it afterwards.
		c.close();
	}

	/**
	 * Returns the display name from the first row the Calendars provider gives, or null when the
	 * query returns null or has no rows.
	 */
	public static String getCalendarName(ContentResolver cr) {
		String name = null;
		Cursor c = cr.query(CalendarContract.Calendars.CONTENT_URI, null, null, null, null);
		if (c != null) {
			if (c.moveToFirst())
				name = c.getString(c.getColumnIndex(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME));
			c.close();
		}
		return name;
	}

	/**
	 * Like CalendarBackup.restoreCalendar on older devices: unless appendCalendar is set, the first
	 * calendar's events go first, with their reminders and alerts; then the backed-up events go into
	 * it, and CalendarBackup.restoreEventRows restores the rows that hang on them under the new ids.
	 */
	public static void restoreCalendar(Context ctx, ContentResolver cr) throws Exception {
		SQLiteDatabase db = Utilities.openDatabase(ctx, MainBackup.tempFolder + MainBackup.dbName + MainBackup.dbExtension);
		try {
			// -1 stays as the marker for "no calendar". The first calendar row found becomes the
			// target, which is the same row getCalendarName reads.
			long calendarId = -1;
			Cursor c = cr.query(CalendarContract.Calendars.CONTENT_URI, null, null, null, null);
			if (c != null) {
				if (c.moveToFirst())
					calendarId = c.getLong(c.getColumnIndex(CalendarContract.Calendars._ID));
				c.close();
			}
			// With no calendar on the device, nothing is deleted or inserted, and the exception
			// message is just the Calendar text.
			if (calendarId == -1)
				throw new Exception(ctx.getString(R.string.Calendar));
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
			if (!prefs.getBoolean("appendCalendar", false)) {
				// Only events of the target calendar are listed, so other calendars are not
				// touched.
				c = cr.query(CalendarContract.Events.CONTENT_URI, new String[] { CalendarContract.Events._ID },
						CalendarContract.Events.CALENDAR_ID + "=?", new String[] { "" + calendarId }, null);
				while (c.moveToNext()) {
					// The single id becomes the selection argument for all three deletes.
					String[] id = new String[] { c.getString(0) };
					cr.delete(CalendarContract.Events.CONTENT_URI, CalendarContract.Events._ID + "=?", id);
					cr.delete(CalendarContract.Reminders.CONTENT_URI, CalendarContract.Reminders.EVENT_ID + "=?", id);
					cr.delete(CalendarContract.CalendarAlerts.CONTENT_URI, CalendarContract.CalendarAlerts.EVENT_ID + "=?", id);
				}
				c.close();
			}
			// A fresh map is created on every run, so ids from an earlier restore cannot point
			// rows at the wrong event.
			CalendarBackup.eventIdMap = new Hashtable();
			c = db.rawQuery("select * from calendar_events", null);
			while (c.moveToNext()) {
				ContentValues cv = new ContentValues();
				for (int i = 0; i < EVENT_COLUMNS.length; i++) {
					int index = c.getColumnIndex(EVENT_COLUMNS[i]);
					// Only columns that the backup row has and that are non-null are set.
					// Everything else takes the provider's defaults.
					if (index >= 0 && !c.isNull(index))
						cv.put(EVENT_COLUMNS[i], c.getString(index));
				}
				// Set after the copied columns, so every event goes into the first calendar
				// whichever calendar it came from.
				cv.put(CalendarContract.Events.CALENDAR_ID, calendarId);
				Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, cv);
				// A null uri means the provider did not insert the event. Such an event gets no
				// map entry, so its dependent rows have no new id to attach to.
				if (uri != null)
					CalendarBackup.eventIdMap.put(c.getInt(c.getColumnIndex("_id")), Integer.valueOf(uri.getLastPathSegment()));
			}
			c.close();
			// Called only after all events are inserted, because it relies on the completed
			// eventIdMap.
			CalendarBackup.restoreEventRows(CalendarContract.AUTHORITY, db, cr, prefs);
		} finally {
			db.close();
		}
	}
}
