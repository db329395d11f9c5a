/*
 * Backs each authority it is set up for with its own in-memory SQLite database, mapping a uri to a
 * table through table() and to a row through where(). insert creates the table and its columns on
 * demand before writing, so tests never declare a schema. query, delete and update fall back to an
 * empty cursor or 0 when the table is missing, and column() reads a table back as one comma-joined
 * string.
 */
package com.valratro.android.MyBackupPro;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

/**
 * A test's stand-in for the device's providers (contacts, SMS, call log, calendar, media...): one
 * in-memory table per first path segment (on a media volume, per path), columns added as rows bring them
 * (integer ones for numbers, so that a selection's string arguments match them as in the providers).
 */
public class RowsProvider extends ContentProvider {
	SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// A null path gives an in-memory database, so each provider instance starts empty.
		db = SQLiteDatabase.create(null);
		return true;
	}

	static String table(Uri uri) {
		List<String> s = uri.getPathSegments();
		// a media volume's paths by their words: external/audio/genres/7/members is t_audio_genres_members
		if (s.size() > 2 && s.get(0).equals("external"))
			return "t_" + android.text.TextUtils.join("_", s.subList(1, s.size())).replaceAll("_\\d+", "");
		return "t_" + (s.isEmpty() || s.get(0).matches("\\d+") ? "root" : s.get(0));
	}

	static String where(Uri uri, String selection) {
		String last = uri.getLastPathSegment();
		// A numeric last segment narrows to that row: .../4 with selection a=? becomes (a=?) and
		// _id=4.
		String id = last != null && last.matches("\\d+") ? "_id=" + last : null;
		if (id == null)
			return selection;
		return selection == null ? id : "(" + selection + ") and " + id;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String t = table(uri);
		// autoincrement makes SQLite record the highest id in sqlite_sequence, which
		// RestoreDataTest reads, and never give a deleted id out again.
		db.execSQL("create table if not exists " + t + "(_id integer primary key autoincrement)");
		for (String key : values.keySet())
			try {
				// A Number gets integer affinity, so a selection's string argument compares as a
				// number; other values get no type.
				db.execSQL("alter table " + t + " add column " + key + (values.get(key) instanceof Number ? " integer" : ""));
			} catch (Exception e) {
				// the column is there already
			}
		long id = db.insert(t, null, values);
		if (uri.getPath().startsWith("/external/"))
			return ContentUris.withAppendedId(uri, id);
		return ContentUris.withAppendedId(Uri.parse(uri.getScheme() + "://" + uri.getAuthority()
				+ (table(uri).equals("t_root") ? "" : "/" + uri.getPathSegments().get(0))), id);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		try {
			return db.query(table(uri), projection, where(uri, selection), args, null, null, order);
		} catch (Exception e) {
			// A missing table gives an empty cursor with the asked-for columns, or with just _id.
			return new MatrixCursor(projection == null ? new String[] { "_id" } : projection);
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		try {
			return db.delete(table(uri), where(uri, selection), args);
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		try {
			return db.update(table(uri), values, where(uri, selection), args);
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/** The values of one column of a table, in row order. */
	public String column(String table, String column) {
		String values = "";
		try {
			// Rows come in _id order; a NULL value is appended as the text null.
			Cursor c = db.rawQuery("select " + column + " from t_" + table + " order by _id", null);
			while (c.moveToNext())
				values += (values.equals("") ? "" : ",") + c.getString(0);
			c.close();
		} catch (Exception e) {
			// no such table: nothing was written
		}
		return values;
	}
}
