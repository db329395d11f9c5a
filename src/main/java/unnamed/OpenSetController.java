/*
 * A tap on the backup list copies the chosen entry's name, size and type to MainBackup. It then
 * takes the wake lock, plus the wifi lock for action 1, shows a horizontal progress dialog and
 * starts RestoreWorker with this controller. loadConfigTable reads config2 and readCounts reads
 * the older config table, both from the database file under MainBackup.tempFolder, and both write
 * their results to mainBackup. The static MainBackup fields progressDialog, workerThread,
 * restoreFolder and restoreCancelled are the state these steps share.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valratro.android.MyBackupPro.AppItem;
import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.WifiLock;
import com.valratro.android.MyBackupRoot.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the pick of a backup entry from a list dialog, then runs a RestoreWorker thread for that
 * entry using the mode, action and operation given here.
 */
public class OpenSetController implements DialogInterface.OnClickListener
{
  final MainBackup mainBackup;
  Object[] loadResults;
  /**
   * mode is passed to CancelKeyListener; action goes to RestoreWorker and decides the wifi lock.
   */
  int mode;
  int action;
  String operation;
  List appsList;
  String[] externalAppNames;
  List photosList;
  List musicList;
  List videosList;
  String backupFolder;
  public OpenSetController(MainBackup mainBackup, int mode, int action, String operation)
  {
    this.mainBackup = mainBackup;
    
    // appsList starts null while the media lists start empty, so code reading it must check for
    // null.
    this.appsList = null;
    this.photosList = new ArrayList();
    this.musicList=new ArrayList();
    this.videosList=new ArrayList();
    this.backupFolder="";
    this.mode=mode;
    this.action=action;
    this.operation=operation;
  }
  public void onClick(DialogInterface dialog, int which)
  {
    // which is the tapped row's index in backupEntries. Its name, size and type are stored on
    // mainBackup so the worker thread can read them.
    MainBackup.restoreFolder=mainBackup.backupEntries[which].name;
    mainBackup.selectedBackupSize=mainBackup.backupEntries[which].size;
    mainBackup.selectedBackupType=mainBackup.backupEntries[which].type;
    this.startWorker(action);
  }
  
  /**
   * The wake lock, and for action 1 the wifi lock, are taken before the worker starts. The worker
   * and the dialogs it shows are what release them.
   */
  public void startWorker(int action) {
    // To keep phone awake during backup/restore operation, obtain a wakelock.
    WakeLocks.acquireSecondaryWakeLock(mainBackup.context);

    // Only action 1 takes a wifi lock; other actions hold the wake lock alone.
    if (action==1) {
      // Network action: hold a wifi lock.
      WifiLock.acquire(mainBackup.context);
    }
    
    // Generate the wait modal..
    MainBackup.progressDialog = new NonCancelableProgressDialog(mainBackup.context);
    // Horizontal style shows a determinate bar rather than a spinner.
    MainBackup.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

    // This listener to allow canceling.
    MainBackup.progressDialog.setOnKeyListener(new CancelKeyListener(mainBackup.context, mode, action));
    mainBackup.utilities.updateProgress(MainBackup.progressDialog,
                           mainBackup.context.getString(R.string.GettingData), 100, 0,
                           mainBackup.activity);

    // Shown before the worker starts, so it is on screen whatever the thread does first.
    MainBackup.progressDialog.show();
    // Reset before the thread starts, so a cancel left over from an earlier run does not stop this
    // one at once.
    MainBackup.restoreCancelled = false;
    // Generate thread.
    MainBackup.workerThread = new RestoreWorker(this, action);
    // Kept in the static field so other code can reach the running worker.
    MainBackup.workerThread.start();
  }
  /**
   * The arrays are sized from the cursor's row count, so row i fills slot i of appItemTypes,
   * appItemsChecked and appItems alike.
   */
  private void readAppItems(Cursor c)
  {
    // A fresh list on each call, so items from an earlier load are dropped.
    mainBackup.appItems = new ArrayList();
    mainBackup.appItemTypes = new String[c.getCount()];
    // selectedItems starts all false, with one flag per row.
    mainBackup.selectedItems = new boolean[c.getCount()];
    // Read in the data.
    if (c != null && c.moveToFirst()) {
      int i = 0;
      do {
        mainBackup.appItemTypes[i] = c.getString(c.getColumnIndex("type"));
        AppItem app = new AppItem();
        // Column 0 is _id and column 1 is type in the config2 query, so appName receives the type
        // text too.
        app.AppID = c.getInt(0);
        app.appName = c.getString(1);
        mainBackup.appItems.add(app);
        i++;
      } while (c.moveToNext());
    }
  }
  /**
   * configIds[i] and configTypes[i] describe the same row. An empty or null cursor leaves both
   * fields as they were.
   */
  private void readConfigEntries(Cursor c)
  {
    List types = new ArrayList();
    if (c != null && c.moveToFirst()) {
      // configIds gets 1000 slots; only the first configTypes.length of them hold rows, and the
      // rest stay 0.
      mainBackup.configIds = new int[1000];
      int i = 0;
      do {
        mainBackup.configIds[i] = c.getInt(0);
        types.add(c.getString(c.getColumnIndex("type")));
        i++;
      } while (c.moveToNext());

      mainBackup.configTypes = new String[types.size()];
      for (i = 0; i < types.size(); i++) mainBackup.configTypes[i] = (String) types.get(i);
    }
  }
  /**
   * A display of "R" fills the app items and "V" fills the config entries. Any other value only
   * closes the cursor and the database.
   */
  void loadConfigTable(String display) throws Exception {
    Cursor c = null;
    SQLiteDatabase db=mainBackup.utilities.openDatabase(mainBackup.context, MainBackup.tempFolder + MainBackup.dbName + MainBackup.dbExtension );

    if (db == null) {
      throw new Exception(mainBackup.context.getString(R.string.ErrorOpenDB));

    }
    else {
      try {
        // displayorder sorts the rows; if that column is missing, the query throws and the
        // unordered query below is tried.
        c = db.rawQuery("Select  _id,type, 0 as 'checked' from config2 order by displayorder;", null);
      }
      catch (Exception e0) {
        AppLog.logException(e0, "e");
        try {
          // If this fallback also fails, the first error is rethrown after the finally below has
          // closed db.
          c = db.rawQuery("Select  _id,type, 0 as 'checked' from config2;", null);
        }
        catch (Exception e01) {
            AppLog.logException(e01, "e");
          //Ignore
          throw e0; //Throw original
        }
      } //Try.
      finally {
        // The rows are read in finally, so this runs once for whichever query succeeded. Read
        // errors are logged only, leaving partly filled fields.
        if (c != null) {
          try {
            if (display.equals("R")) {
              readAppItems(c);
            }
            else if (display.equals("V")) {
              readConfigEntries(c);
            }
            c.close();
          } //Try
          catch(Exception e) {
                AppLog.logException(e, "e");
            //Ignore
          }
        }
        try {
          // Closed on every path, even when both queries failed and c is null.
          db.close();
        }
        catch(Exception e) {
          //Ignore
        }
      } //finally
    }
  }

  /**
   * Returns {contacts, bookmarks} taken from the last row of config. A backupVersion above 2
   * returns {0, 0} without opening the database, and a failed query also leaves both at 0.
   */
  final int[] readCounts() throws Exception
  {
    Cursor c=null;
    // A new int array starts at {0, 0}, which is what is returned when no row is read.
    int[] sync = new int[2];
    if (MainBackup.backupVersion> 2) {
      sync[0] = 0;
      sync[1] = 0;
      return sync;
    }
      SQLiteDatabase db = mainBackup.utilities.openDatabase(mainBackup.context, MainBackup.tempFolder
                                                   + MainBackup.dbName
                                                   + MainBackup.dbExtension);
      if (db == null) {
        throw new Exception(mainBackup.context.getString(R.string.ErrorOpenDB));
      }
      else {

        try {
          try {
            c = db.rawQuery("Select * from config;", null);
            int contactColIndex = c.getColumnIndex("contacts");
            int bookmarkColIndex = c.getColumnIndex("bookmarks");
            if (c.moveToFirst()) {
              // Each row overwrites the pair, so rows (5, 2) then (12, 3) return {12, 3}.
              do {
                sync[0] = c.getInt(contactColIndex);
                sync[1] = c.getInt(bookmarkColIndex);
              }
              while (c.moveToNext());
            }
          } //Try
          catch (Exception e1) {
              // A failed query or read is only logged; whatever was filled before the error is
              // returned.
              AppLog.logException(e1, "e");
            //Ignore
          }
        } //Try.
        finally {
          if (c != null) {
            try {
              c.close();
            }
            catch (Exception e2) {
              //Ignore
            }
          }
          if (db != null) {
            try {
              db.close();
            }
            catch (Exception e2) {
              //Ignore
            }
          }
        } //finally.
      }
    return sync;
  }

  
}
