package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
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

	static final String[] EVENT_COLUMNS = new String[] { "title", "eventLocation", "description", "eventStatus",
			"dtstart", "dtend", "eventTimezone", "duration", "allDay", "hasAlarm", "rrule", "rdate", "exrule",
			"exdate", "originalInstanceTime", "originalAllDay", "lastDate" };

	public static void backupCalendar(Context ctx, int mode) throws Exception {
		if (mode == StateConstants.zero.intValue())
			Utilities.updateProgress(MainBackup.progressDialog, ctx.getString(R.string.BackingUpCalendar), -1, -1,
					MyBackup.instance);
		SQLiteDatabase db = CalendarBackup.OpenCalDatabase(ctx);
		ContentResolver cr = ctx.getContentResolver();
		try {
			Utilities.execSql(db, "BEGIN;");
			copyRows(db, "calendar_calendars", cr.query(CalendarContract.Calendars.CONTENT_URI, null, null, null, null));
			copyRows(db, "calendar_events", cr.query(CalendarContract.Events.CONTENT_URI, null, null, null, null));
			copyRows(db, "calendar_attendees", cr.query(CalendarContract.Attendees.CONTENT_URI, null, null, null, null));
			copyRows(db, "calendar_reminders", cr.query(CalendarContract.Reminders.CONTENT_URI, null, null, null, null));
			copyRows(db, "calendar_extendedproperties",
					cr.query(CalendarContract.ExtendedProperties.CONTENT_URI, null, null, null, null));
			Utilities.execSql(db, "END;");
			Utilities.saveBackupInfo(db, 14, ctx.getString(R.string.Calendar), 10);
		} catch (Exception ex) {
			AppLog.logException(ex, "e");
			try {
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
		Cursor t = db.rawQuery("select * from " + table + " limit 0", null);
		String[] columns = t.getColumnNames();
		t.close();
		while (c.moveToNext()) {
			ContentValues cv = new ContentValues();
			for (int i = 0; i < columns.length; i++) {
				int index = c.getColumnIndex(columns[i]);
				if (index >= 0 && !c.isNull(index) && c.getType(index) == Cursor.FIELD_TYPE_BLOB)
					cv.put(columns[i], c.getBlob(index));
				else if (index >= 0 && !c.isNull(index))
					cv.put(columns[i], c.getString(index));
			}
			db.insert(table, null, cv);
		}
		c.close();
	}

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
	 * Adds the backed-up events to the first calendar, then their reminders under the new event
	 * ids.
	 */
	public static void restoreCalendar(Context ctx, ContentResolver cr) throws Exception {
		SQLiteDatabase db = Utilities.openDatabase(ctx, MainBackup.tempFolder + MainBackup.dbName + MainBackup.dbExtension);
		try {
			long calendarId = -1;
			Cursor c = cr.query(CalendarContract.Calendars.CONTENT_URI, null, null, null, null);
			if (c != null) {
				if (c.moveToFirst())
					calendarId = c.getLong(c.getColumnIndex(CalendarContract.Calendars._ID));
				c.close();
			}
			if (calendarId == -1)
				throw new Exception(ctx.getString(R.string.Calendar));
			Hashtable ids = new Hashtable();
			c = db.rawQuery("select * from calendar_events", null);
			while (c.moveToNext()) {
				ContentValues cv = new ContentValues();
				for (int i = 0; i < EVENT_COLUMNS.length; i++) {
					int index = c.getColumnIndex(EVENT_COLUMNS[i]);
					if (index >= 0 && !c.isNull(index))
						cv.put(EVENT_COLUMNS[i], c.getString(index));
				}
				cv.put(CalendarContract.Events.CALENDAR_ID, calendarId);
				Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, cv);
				if (uri != null)
					ids.put(c.getString(c.getColumnIndex("_id")), uri.getLastPathSegment());
			}
			c.close();
			c = db.rawQuery("select * from calendar_reminders", null);
			while (c.moveToNext()) {
				String eventId = (String) ids.get(c.getString(c.getColumnIndex("event_id")));
				if (eventId == null)
					continue;
				ContentValues cv = new ContentValues();
				cv.put(CalendarContract.Reminders.EVENT_ID, eventId);
				cv.put(CalendarContract.Reminders.MINUTES, c.getInt(c.getColumnIndex("minutes")));
				cv.put(CalendarContract.Reminders.METHOD, c.getInt(c.getColumnIndex("method")));
				cr.insert(CalendarContract.Reminders.CONTENT_URI, cv);
			}
			c.close();
		} finally {
			db.close();
		}
	}
}
