/*
 * Copies every row of the bookmarks table in the unpacked backup database into the browser's
 * bookmarks provider, after optionally clearing the bookmarks already there. restoreBookmarks is
 * the only entry point. It reads one preference and reports its steps through the shared progress
 * dialog while it runs.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.MyBackup;
import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

/**
 * Restores the browser bookmarks of a data set (table bookmarks: title, url, visits, date).
 */
public class BookmarkRestorer
{
	/**
	 * The one provider URI used for both the delete and the inserts, so restored rows go to the
	 * same place the old ones were removed from.
	 */
	static final Uri BOOKMARKS_URI = Uri.parse("content://browser/bookmarks");

	/**
	 * Unless the preference appendBookmarks is set, the browser's bookmarks are removed first.
	 * The database is closed on every path.
	 */
	public static void restoreBookmarks(Context context, ContentResolver cr) throws Exception
	{
		SQLiteDatabase db = Utilities.openDatabase(context, MainBackup.tempFolder + MainBackup.dbName + MainBackup.dbExtension);
		// A null database stops the restore before any browser row is deleted.
		if (db == null)
			throw new Exception(context.getString(R.string.ErrorOpenDB));
		Cursor c = null;
		try
		{
			Utilities.updateProgress(MainBackup.progressDialog, context.getString(R.string.Removing) + context.getString(R.string.Bookmarks), -1, -1, MyBackup.instance);
			// Only rows with bookmark=1 are deleted, so rows of the same provider whose bookmark
			// column differs are left alone.
			if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("appendBookmarks", false))
				cr.delete(BOOKMARKS_URI, "bookmark=1", null);
			c = db.rawQuery("Select * from bookmarks;", null);
			int done = 0;
			ContentValues values = new ContentValues();
			while (c.moveToNext())
			{
				done++;
				// The counter starts at 1 on the first row, so for a set of 40 rows the text runs
				// from 1 to 40, followed by the Of text and c.getCount().
				Utilities.updateProgress(MainBackup.progressDialog, context.getString(R.string.Restoring) + context.getString(R.string.Bookmarks) + " " + done + context.getString(R.string.Of) + c.getCount(), -1, -1, MyBackup.instance);
				// One ContentValues object is reused for every row, so it is cleared to keep each
				// insert limited to the current row's values.
				values.clear();
				values.put("title", c.getString(c.getColumnIndex("title")));
				values.put("url", c.getString(c.getColumnIndex("url")));
				// Every restored row is flagged as a bookmark whatever the backup held, so the
				// delete above would also match it in a later restore.
				values.put("bookmark", 1);
				// visits and date are optional, so a set whose table lacks either column leaves it
				// out of every insert.
				if (c.getColumnIndex("visits") != -1)
					values.put("visits", c.getInt(c.getColumnIndex("visits")));
				if (c.getColumnIndex("date") != -1)
					values.put("date", c.getLong(c.getColumnIndex("date")));
				cr.insert(BOOKMARKS_URI, values);
			}
		}
		catch (Exception e)
		{
			AppLog.logException(e, "e");
			// Only the message is rethrown, so callers lose the original exception type and stack
			// trace. The finally block still closes the cursor and the database.
			throw new Exception(e.getMessage());
		}
		finally
		{
			if (c != null)
				c.close();
			db.close();
		}
	}
}
