/*
 * Serves fixed rows from static maps to the code under test. serve registers it for authorities
 * and clears all state; add appends name/value rows to a named table; query looks rows up by the
 * uri's full path, then by its last segment, and wraps them in a RowsCursor. The state is static,
 * so every registered authority shares one set of tables until the next serve. Writes are ignored,
 * openFile serves files by path from FILES, and gate can hold queries back.
 */
package com.valratro.android.MyBackupPro;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;

/**
 * Test rows for the providers the app reads (contacts, calendar, APNs, media): a provider per
 * authority whose cursors offer the rows of the uri's path (or its last segment); a column a row lacks
 * reads as NULL. Files (a contact's display photo) are served by the uri's path.
 */
public class Rows extends ContentProvider {

	// when set, a query waits for it first (an interrupt doesn't end the wait, as it doesn't end a provider's query)
	static java.util.concurrent.CountDownLatch gate;
	/**
	 * Tables by name: either a uri path such as /external/video/media or a bare last segment such
	 * as data.
	 */
	static final Map<String, List<Map<String, Object>>> TABLES = new HashMap<String, List<Map<String, Object>>>();
	// the files the providers serve, by uri path
	static final Map<String, java.io.File> FILES = new HashMap<String, java.io.File>();

	/** Registers the provider for these authorities, with no rows yet. */
	static void serve(String... authorities) {
		// Clears all three static states, since they outlive a test and every authority shares
		// them.
		TABLES.clear();
		FILES.clear();
		gate = null;
		for (String a : authorities)
			Robolectric.setupContentProvider(Rows.class, a);
	}

	/** Adds a row to the table: name, value, name, value ... */
	static void add(String table, Object... values) {
		Map<String, Object> row = new HashMap<String, Object>();
		// values alternate name and value, so their count must be even; a later pair with the same
		// name replaces the earlier one.
		for (int i = 0; i < values.length; i += 2)
			row.put((String) values[i], values[i + 1]);
		if (!TABLES.containsKey(table))
			TABLES.put(table, new ArrayList<Map<String, Object>>());
		TABLES.get(table).add(row);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		// Loops while the latch is closed, because an interrupt only ends one await; with no gate
		// set, queries go straight through.
		while (gate != null && gate.getCount() > 0)
			try {
				gate.await();
			} catch (InterruptedException e) {
			}
		// The full path wins over the last segment; a table under neither gives an empty cursor
		// rather than null.
		List<Map<String, Object>> rows = TABLES.containsKey(uri.getPath()) ? TABLES.get(uri.getPath())
				: TABLES.get(uri.getLastPathSegment());
		return new RowsCursor(rows == null ? new ArrayList<Map<String, Object>>() : rows);
	}

	@Override
	public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
		// Only paths put in FILES open, and only read-only; any other path throws
		// FileNotFoundException.
		if (!FILES.containsKey(uri.getPath()))
			throw new java.io.FileNotFoundException(uri.toString());
		return android.os.ParcelFileDescriptor.open(FILES.get(uri.getPath()), android.os.ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Writes are ignored: inserts return null, and delete and update report 0 rows.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}

	static class RowsCursor extends AbstractCursor {
		final List<Map<String, Object>> rows;
		/**
		 * Column names in first-seen order over all rows; within one row they follow that row's
		 * HashMap order.
		 */
		final List<String> columns = new ArrayList<String>();

		RowsCursor(List<Map<String, Object>> rows) {
			this.rows = rows;
			for (Map<String, Object> row : rows)
				for (String c : row.keySet())
					if (!columns.contains(c))
						columns.add(c);
		}

		@Override
		public int getColumnIndex(String name) {
			// An unknown name is added rather than reported as -1, so it reads as NULL in every
			// row.
			if (!columns.contains(name))
				columns.add(name);
			return columns.indexOf(name);
		}

		Object value(int column) {
			// Reads the current row's value by column name; a row without that key gives null.
			return rows.get(getPosition()).get(columns.get(column));
		}

		public int getCount() {
			return rows.size();
		}

		public String[] getColumnNames() {
			return columns.toArray(new String[0]);
		}

		public String getString(int column) {
			return value(column) == null ? null : value(column).toString();
		}

		public short getShort(int column) {
			return (short) getLong(column);
		}

		public int getInt(int column) {
			return (int) getLong(column);
		}

		public long getLong(int column) {
			// Numbers are parsed from the value's text, so a number stored as a String reads the
			// same; NULL reads as 0.
			return value(column) == null ? 0 : Long.parseLong(value(column).toString());
		}

		public float getFloat(int column) {
			// Float and double both go through getLong.
			return getLong(column);
		}

		public double getDouble(int column) {
			return getLong(column);
		}

		public byte[] getBlob(int column) {
			// Returns the stored byte[] as it is.
			return (byte[]) value(column);
		}

		public boolean isNull(int column) {
			return value(column) == null;
		}
	}
}
