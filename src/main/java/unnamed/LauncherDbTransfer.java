/*
 * Copies HTC launcher home-screen favorites and a bookmarks list between an Android cursor and
 * either a local SQLite backup database or the launcher's content provider. The two write methods
 * walk a cursor from its first row, bind each row to a freshly compiled INSERT and run all rows
 * inside one BEGIN/END transaction on the given database. For favorites, the icon and props blobs
 * are set afterwards by an update keyed on _id. The restore method goes the other way, inserting
 * each backup row through a ContentResolver and pausing after each insert for a delay that grows
 * with the icon types seen so far. Each method does nothing when the cursor is empty.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.MyBackup;
import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

/**
 * Holds only static helpers and keeps no state of its own; progress goes to the shared
 * MainBackup.progressDialog and MyBackup.instance.
 */
public class LauncherDbTransfer {

	/**
	 * Writes every row of c into system_favorites_sense40 of db. Only the interactive value of
	 * mode updates the progress dialog. Column positions are looked up once by name before the
	 * loop; workspace_id and notifyCount are checked for absence, the other columns are read
	 * without a check.
	 */
	static void writeHtcFavoritesToDb(Context ctx, SQLiteDatabase db, Cursor c, int mode) {

		int index = 0;

		// Calculate this just for display

		int count = c.getCount();

		if (c.moveToFirst()) {

			// These stay -1 for every row when the cursor has no workspace_id or notifyCount
			// column, and -1 is then bound into the insert.
			int workspace_id = -1;
			int notifyCount = -1;

			// For each row

			int id_index = c.getColumnIndex("_id");

			int title_index = c.getColumnIndex("title");

			int intent_index = c.getColumnIndex("intent");
			int container_index = c.getColumnIndex("container");
			int screen_index = c.getColumnIndex("screen");
			int cellX_index = c.getColumnIndex("cellX");
			int cellY_index = c.getColumnIndex("cellY");
			int spanX_index = c.getColumnIndex("spanX");
			int spanY_index = c.getColumnIndex("spanY");

			int itemType_index = c.getColumnIndex("itemType");
			int isShortcut_index = c.getColumnIndex("isShortcut");
			int iconType_index = c.getColumnIndex("iconType");
			int iconPackage_index = c.getColumnIndex("iconPackage");
			int iconResource_index = c.getColumnIndex("iconResource");
			int icon_index = c.getColumnIndex("icon");

			int appWidgetId_index = c.getColumnIndex("appWidgetId");
			int uri_index = c.getColumnIndex("uri");
			int displayMode_index = c.getColumnIndex("displayMode");

			int props_index = c.getColumnIndex("props");
			int workspace_id_index = c.getColumnIndex("workspace_id");
			int notify_count_index = c.getColumnIndex("notifyCount");

			// One transaction wraps all inserts and blob updates, and END commits it after the
			// last row.
			Utilities.execSql(db, "BEGIN;");

			do {

				if (mode == BackupMode.interactive.intValue())	{

					// index counts rows only in interactive mode, so the third of 40 rows shows
					// "3", the Of string, then "40".
					index++;

					// Display our position

					Utilities.updateProgress(MainBackup.progressDialog, ctx.getString(R.string.BackingUpHTCHomeShortcuts) + index + ctx.getString(R.string.Of) + count, -1, -1, MyBackup.instance);
				}

				// Pull data

				int id = c.getInt(id_index);
				String title = c.getString(title_index);

				String intent = c.getString(intent_index);
				int container = c.getInt(container_index);
				int screen = c.getInt(screen_index);
				int cellX = c.getInt(cellX_index);
				int cellY = c.getInt(cellY_index);
				int spanX = c.getInt(spanX_index);
				int spanY = c.getInt(spanY_index);

				int itemType = c.getInt(itemType_index);
				int isShortcut = c.getInt(isShortcut_index);
				int iconType = c.getInt(iconType_index);
				String iconPackage = c.getString(iconPackage_index);
				String iconResource = c.getString(iconResource_index);
				byte[] icon = c.getBlob(icon_index);

				int appWidgetId = c.getInt(appWidgetId_index);
				String uri = c.getString(uri_index);
				int displayMode = c.getInt(displayMode_index);
				byte[] props = c.getBlob(props_index);
				if (workspace_id_index != -1) workspace_id = c.getInt(workspace_id_index);
				if (notify_count_index != -1) notifyCount = c.getInt(notify_count_index);

				// And bind it to the db (icon and props are written separately below)

				SQLiteStatement ps = db.compileStatement("Insert into system_favorites_sense40" +
						"(" +
						"_id" + "," +
						"title" + "," +
						"intent" + "," +
						"container" + "," +
						"screen" + "," +
						"cellX" + "," +
						"cellY" + "," +
						"spanX" + "," +
						"spanY" + "," +
						"itemType" + "," +
						"isShortcut" + "," +
						"iconType" + "," +
						"iconPackage" + "," +
						"iconResource" + "," +
						"appWidgetId" + "," +
						"uri" + "," +
						"displayMode" + "," +
						"workspace_id" + "," +
						"notifyCount" +
						")" +
						"values(" +
						"?" + // _id
						"," +
						"?" + // title
						"," +
						"?" + // intent
						"," +
						"?" + // container
						"," +
						"?" + // screen
						"," +
						"?" + // cellX
						"," +
						"?" + // cellY
						"," +
						"?" + // spanX
						"," +
						"?" + // spanY
						"," +
						"?" + // itemType
						"," +
						"?" + // isShortcut
						"," +
						"?" + // iconType
						"," +
						"?" + // iconPackage
						"," +
						"?" + // iconResource
						"," +
						"?" + // appWidgetId
						"," +
						"?" + // uri
						"," +
						"?" + // displayMode
						"," +
						"?" + // workspace_id
						"," +
						"?" + // notifyCount
						")");

				// SQLite placeholders are numbered from 1. Each bindValue call returns the
				// position used by the next call, so the calls must follow the INSERT's column
				// order, filling 19 slots in all.
				int ps_index = 1;

				ps_index = Utilities.bindValue(id, ps_index, ps);
				ps_index = Utilities.bindValue(title, ps_index, ps);

				ps_index = Utilities.bindValue(intent, ps_index, ps);
				ps_index = Utilities.bindValue(container, ps_index, ps);
				ps_index = Utilities.bindValue(screen, ps_index, ps);
				ps_index = Utilities.bindValue(cellX, ps_index, ps);
				ps_index = Utilities.bindValue(cellY, ps_index, ps);
				ps_index = Utilities.bindValue(spanX, ps_index, ps);
				ps_index = Utilities.bindValue(spanY, ps_index, ps);

				ps_index = Utilities.bindValue(itemType, ps_index, ps);
				ps_index = Utilities.bindValue(isShortcut, ps_index, ps);
				ps_index = Utilities.bindValue(iconType, ps_index, ps);
				ps_index = Utilities.bindValue(iconPackage, ps_index, ps);
				ps_index = Utilities.bindValue(iconResource, ps_index, ps);

				ps_index = Utilities.bindValue(appWidgetId, ps_index, ps);
				ps_index = Utilities.bindValue(uri, ps_index, ps);
				ps_index = Utilities.bindValue(displayMode, ps_index, ps);

				ps_index = Utilities.bindValue(workspace_id, ps_index, ps);
				ps_index = Utilities.bindValue(notifyCount, ps_index, ps);

				ps.execute();
				// A new statement is compiled for each row and closed right after it runs.
				ps.close();

				// And update the blobs this way instead

				try {

					// Icon

					if (icon != null) {

						ContentValues args = new ContentValues();

						args.clear();
						args.put("icon", icon);

						// Finds the row just inserted by its integer _id. When a blob is null, no
						// update runs and the column keeps what the INSERT left.
						db.update("system_favorites_sense40", args, "_id=" + id, null);

					}

					// Props

					if (props != null) {

						ContentValues args = new ContentValues();

						args.clear();
						args.put("props", props);

						db.update("system_favorites_sense40", args, "_id=" + id, null);

					}

				} catch (Exception e) {

					// A failing blob update is logged and the loop goes on, leaving that row with
					// only its plain columns.
					AppLog.logException(e, "e");

				}

			} while (c.moveToNext());

			Utilities.execSql(db, "END;");

		}
	}

	/**
	 * Copies each row of c into bookmarks3 of db inside one transaction. _id, title, intent,
	 * hidden and customize_order are looked up by name on every row, and no progress is shown.
	 */
	static void writeBookmarksToDb(Context ctx, SQLiteDatabase db, Cursor c, int mode) {

		if (c.moveToFirst()) {

			// For each row

			Utilities.execSql(db, "BEGIN;");

			do {

				// Pull data

				int id = c.getInt(c.getColumnIndex("_id"));
				String title = c.getString(c.getColumnIndex("title"));
				String intent = c.getString(c.getColumnIndex("intent"));
				int hidden = c.getInt(c.getColumnIndex("hidden"));
				int customize_order = c.getInt(c.getColumnIndex("customize_order"));

				// And bind it to the db

				SQLiteStatement ps = db.compileStatement("Insert into bookmarks3" +
						"(" +
						"_id " + "," +
						"title " + "," +
						"intent " + "," +
						"hidden " + "," +
						"customize_order " +
						")" +
						"values(" +
						"?" + // _id
						"," +
						"?" + // title
						"," +
						"?" + // intent
						"," +
						"?" + // hidden
						"," +
						"?" + // customize_order
						")");

				// Binds five placeholders in the order of the column list.
				int ps_index = 1;

				ps_index = Utilities.bindValue(id, ps_index, ps);
				ps_index = Utilities.bindValue(title, ps_index, ps);
				ps_index = Utilities.bindValue(intent, ps_index, ps);
				ps_index = Utilities.bindValue(hidden, ps_index, ps);
				ps_index = Utilities.bindValue(customize_order, ps_index, ps);

				ps.execute();
				ps.close();

			} while (c.moveToNext());

			Utilities.execSql(db, "END;");

		}

	}



	/**
	 * Inserts each backed-up favorite in c into the HTC launcher settings provider through cr,
	 * showing "n of count" progress for every row.
	 */
	static void restoreHtcFavorites(Context ctx, Cursor c, ContentResolver cr) {

		ContentValues args = new ContentValues();

		int count = c.getCount();
		int index = 0;

		if (c.moveToFirst()) {

			int workspace_id = -1;
			int notifyCount = -1;
			// These are running counts of rows with iconType 0 and with any other iconType. They
			// never reset, so the pause after each insert grows as the restore goes on.
			int zeroSleep = 0;
			int nonZeroSleep = 0;

			// For each row

			int id_index = c.getColumnIndex("_id");

			int title_index = c.getColumnIndex("title");

			int intent_index = c.getColumnIndex("intent");
			int container_index = c.getColumnIndex("container");
			int screen_index = c.getColumnIndex("screen");
			int cellX_index = c.getColumnIndex("cellX");
			int cellY_index = c.getColumnIndex("cellY");
			int spanX_index = c.getColumnIndex("spanX");
			int spanY_index = c.getColumnIndex("spanY");

			int itemType_index = c.getColumnIndex("itemType");
			int isShortcut_index = c.getColumnIndex("isShortcut");
			int iconType_index = c.getColumnIndex("iconType");
			int iconPackage_index = c.getColumnIndex("iconPackage");
			int iconResource_index = c.getColumnIndex("iconResource");
			int icon_index = c.getColumnIndex("icon");

			int appWidgetId_index = c.getColumnIndex("appWidgetId");
			int uri_index = c.getColumnIndex("uri");
			int displayMode_index = c.getColumnIndex("displayMode");

			int props_index = c.getColumnIndex("props");
			int workspace_id_index = c.getColumnIndex("workspace_id");
			int notify_count_index = c.getColumnIndex("notifyCount");

			// These four start at -1, meaning not yet read, and live outside the loop. A null in a
			// later row keeps the value from the last non-null row, and a column is sent to the
			// provider only once a value has been read.
			int itemType = -1;
			int isShortcut = -1;
			int iconType = -1;
			int displayMode = -1;

			do {

				// Report our position

				index++;

				Utilities.updateProgress(MainBackup.progressDialog, ctx.getString(R.string.Restoring) + ctx.getString(R.string.HTCHomeShortcuts) + " " + index + ctx.getString(R.string.Of) + count, -1, -1, MyBackup.instance);

				// Pull data

				int id = c.getInt(id_index);
				String title = c.getString(title_index);

				String intent = c.getString(intent_index);
				int container = c.getInt(container_index);
				int screen = c.getInt(screen_index);
				int cellX = c.getInt(cellX_index);
				int cellY = c.getInt(cellY_index);
				int spanX = c.getInt(spanX_index);
				int spanY = c.getInt(spanY_index);

				if (!c.isNull(itemType_index))		itemType = c.getInt(itemType_index);
				if (!c.isNull(isShortcut_index))	isShortcut = c.getInt(isShortcut_index);
				if (!c.isNull(iconType_index))		iconType = c.getInt(iconType_index);
				String iconPackage = c.getString(iconPackage_index);
				String iconResource = c.getString(iconResource_index);
				byte[] icon = c.getBlob(icon_index);

				int appWidgetId = c.getInt(appWidgetId_index);
				String uri = c.getString(uri_index);
				if (!c.isNull(displayMode_index))	displayMode = c.getInt(displayMode_index);
				byte[] props = c.getBlob(props_index);
				// workspace_id and notifyCount carry forward across rows in the same way as the
				// four fields above.
				if (!c.isNull(workspace_id_index))	workspace_id = c.getInt(workspace_id_index);
				if (!c.isNull(notify_count_index))	notifyCount = c.getInt(notify_count_index);

				// And insert it

				args.clear();
				args.put("_id", id);
				args.put("title", title);
				args.put("intent", intent);
				args.put("container", container);
				args.put("screen", screen);
				args.put("cellX", cellX);
				args.put("cellY", cellY);
				args.put("spanX", spanX);
				args.put("spanY", spanY);

				// A field still at -1 is left out of args rather than sent as -1; a row without an
				// iconType also adds nothing to the sleep counts.
				if (isShortcut != -1)					args.put("isShortcut", isShortcut);
				if (iconType != -1) {

					args.put("iconType", iconType);

					// And count the icon types, to scale the delay after each insert

					if (iconType == 0)	{

						zeroSleep++;

					} else {

						nonZeroSleep++;

					}

				}
				args.put("iconPackage", iconPackage);
				args.put("iconResource", iconResource);
				// Unlike the backup write, the blobs go in the same ContentValues as the other
				// columns.
				args.put("icon", icon);

				if (itemType != -1)						args.put("itemType", itemType);
				args.put("appWidgetId", appWidgetId);
				args.put("uri", uri);
				if (displayMode != -1)				args.put("displayMode", displayMode);
				args.put("props", props);

				if (workspace_id != -1)				args.put("workspace_id", workspace_id);
				if (notifyCount != -1)				args.put("notifyCount", notifyCount);

				// The Uri returned by insert is not used.
				cr.insert(Uri.parse("content://com.htc.launcher.settings/favorites"), args);

				int sleep1 = 500;
				int sleep0 = 50;
				// Example: after 4 rows with iconType 0 and 3 with another type, the pause is 4*50
				// + 3*500 = 1700 ms.
				int sleepTotal = (sleep0*zeroSleep) + (sleep1*nonZeroSleep);

				// This caps the pause at 7 seconds, which 14 non-zero icon types already reach
				// (14*500 = 7000).
				if (sleepTotal > 7000) {

					sleepTotal = 7000;

				}

				try {

					// A garbage-collection request runs before each pause. An interrupted sleep is
					// only printed, and the loop continues with the next row.
					System.gc();

					Thread.sleep(sleepTotal);

				} catch (Exception e) { 
					
					e.printStackTrace(); 
					
				}

			} while (c.moveToNext());

		}

	}

}
