package unnamed;

import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

import java.io.ByteArrayOutputStream;

/**
 * Wallpaper backup/restore helper class
 */
public class WallpaperBackup
{
    /**
     * Opens the database at work folder + device id + database extension and makes sure the
     * wallpaper table exists. Throws if the database cannot be opened. The caller must close the
     * returned handle.
     */
    private static SQLiteDatabase getOrOpenWPDB(Context context) throws Exception
    {
        SQLiteDatabase mydb = null;
        String path;

        path = MainBackup.tempFolder + MainBackup.deviceId + MainBackup.dbExtension;
        mydb = Utilities.openDatabase(context, path);
        if (null == mydb)
        {
            throw new Exception(context.getString(R.string.ErrorOpenDB));
        }

        //
        // And make sure we have the table we need...
        //

        try
        {

            try
            {

                // On later runs the table already exists, so this CREATE fails. That failure is
                // only logged.
                mydb.execSQL("CREATE TABLE wallpaper (wallpaper BLOB DEFAULT NULL);");
            }
            catch (Exception e)
            {
                AppLog.logException(e, "e");
            }
        }
        catch (Throwable e)
        {
        }

        return (mydb);
    }

    /**
     * Replaces the stored wallpaper with the current one. On SDK 4 or lower the table is only
     * emptied. Errors are logged and rethrown, and the database is closed either way.
     */
    public static void backupWallpaper(Context context, int appMode) throws Exception
    {
        SQLiteDatabase mydb = null;
        try
        {
            mydb = getOrOpenWPDB(context);
            //
            // Make sure we clear the table
            //

            try
            {

                // Emptying first keeps at most one row, so restore's moveToFirst reads the latest
                // wallpaper.
                mydb.execSQL("Delete from wallpaper");
            }
            catch (Exception e)
            {
                AppLog.logException(e, "e");
            }

            // WallpaperManager needs a platform version above 4
            if (MainBackup.sdkVersion > 4)
            {
                // The cast needs the current wallpaper drawable to be a BitmapDrawable. Any other
                // type throws ClassCastException, which the outer catch logs and rethrows.
                Bitmap b = ((BitmapDrawable) WallpaperManager.getInstance(context).getDrawable()).getBitmap();
                ByteArrayOutputStream s = new ByteArrayOutputStream();

                // Quality 100 gives the largest JPEG. JPEG has no alpha channel, so any
                // transparency is lost.
                b.compress(Bitmap.CompressFormat.JPEG, 100, s);

                byte[] wp = s.toByteArray();

                SQLiteStatement ins = mydb.compileStatement("INSERT INTO wallpaper VALUES(?)");

                ins.bindBlob(1, wp);

                ins.execute();

                ins.close();
            }

        }
        catch (Exception e)
        {
            AppLog.logException(e, "e");
            throw e;
        }
        finally
        {
            // A failure while closing is swallowed so it cannot replace an exception already being
            // thrown.
            try
            {
                mydb.close();
            }
            catch (Exception e)
            {
            }
        }
    }

    //
    // Used to retrieve wallpaper from database
    //
    public static void restoreWallpaper(SQLiteDatabase mydb, Context context, ContentResolver resolver) throws Exception
    {
        // The caller owns mydb, and this method never closes it. Only the first row is
        // applied. An empty table leaves the wallpaper unchanged.
        Cursor c = null;
        // First we make sure the database we've been asked for actually exists
        //

        if (null == mydb)
        {
            throw new Exception(context.getString(R.string.ErrorOpenDB));
        }

        try
        {
            // if were good to go do a Read query into the db.
            if (MainBackup.sdkVersion > 4)
            {
                c = mydb.rawQuery("Select * from wallpaper", null);

                if (c.moveToFirst())
                {
                    byte wallpaper[] = c.getBlob(c.getColumnIndex("wallpaper"));

                    WallpaperManager wpMan = WallpaperManager.getInstance(context);
                    Bitmap wp = BitmapFactory.decodeByteArray(wallpaper, 0, wallpaper.length);

                    wpMan.setBitmap(wp);

                }
                // On the normal path the cursor is closed here. The catch below closes it on
                // failure.
                c.close();
            }
        }
        catch (Exception e)
        {
            AppLog.logException(e, "e");
            // We close the cursor.
            if (null != c) c.close();

            throw e;
        }
    }

}
