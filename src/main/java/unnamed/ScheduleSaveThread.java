/*
 * Background save for a new schedule. If the chosen time is free, it collects the checked apps and
 * inserts an enabled schedule row. It then reads back the row id, schedules the time under that
 * id, and serializes the app list to a private file named with the id. Every outcome dismisses the
 * shared progress dialog and shows an alert.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valratro.android.MyBackupPro.AppItem;
import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

class ScheduleSaveThread extends Thread {

   final BackupSchedule task;

   ScheduleSaveThread(BackupSchedule task) {
      this.task = task;
   }

   // Saves the task into the database and stores the selected apps for it
   @Override
   public void run() {
      SQLiteDatabase db = null;
      List<AppItem> lst;
      String apps = "";
      try {
         // A taken time skips all writes and reports a conflict.
         if (task.backup.utilities.isTimeFree(task.hour,task.minute)) {
            lst = new ArrayList<AppItem>();
            for (int ii = 0; ii < task.backup.appItems.size(); ii++) {
               // checkedItems is keyed by list position. containsKey is checked first so that get
               // never unboxes null.
               if (task.backup.checkedItems.containsKey(ii) && task.backup.checkedItems.get(ii)) {
                  lst.add(task.backup.appItems.get(ii));
                  apps += task.backup.appItems.get(ii).appName + ",";
               }
            }
            // Drops the trailing comma, so "A,B," becomes "A,B". With no apps checked, the string
            // stays empty.
            if (apps != "")
               apps = apps.substring(0, apps.length() - 1);
            db = task.openDatabase();
            // Text values go through Utilities.quote, and numbers are inserted as they are. The
            // four status columns start as empty strings, and Enabled starts at 1.
            db.execSQL("Insert into schedule "
                  + "(name, whichBackupLocation,whichBackupTypes,BackupFreq,BackupMaxFiles, LastSuccessBackup , LastBackupLog ,LastAttemptedBackup , LastBackupError , HourOfDay, Minute, Enabled ) Values ("
                  + Utilities.quote(task.scheduleName) + "," + task.backupLocation + ","
                  + Utilities.quote(apps) + "," + task.backupFrequency + "," + task.maxFiles
                  + ", '','','','',"
                  + task.hour + "," + task.minute + ",1" + ");");
            // last_insert_rowid is per connection, so it must run on this same db before it is
            // closed. If no row comes back, id stays -1.
            Cursor queryCursor = db.rawQuery("SELECT last_insert_rowid() as _id;", null);
            int id = -1;
            if (queryCursor.moveToFirst()) {
               do {
                  id = queryCursor.getInt(queryCursor.getColumnIndex("_id"));
               } while (queryCursor.moveToNext());
            }
            queryCursor.close();
            task.backup.utilities.updateScheduleTime(id, task.hour, task.minute);
            // The file name carries the row id, so id 3 gives "ScheduledApps.ser3".
            FileOutputStream fos = task.backup.context.openFileOutput("ScheduledApps.ser" + id, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(lst);
            os.close();
            fos.close();
            // The success, conflict and exception paths each dismiss the progress dialog before
            // alerting.
            MainBackup.progressDialog.dismiss();
            task.backup.utilities.showAlert(task.backup.context, task.backup.context.getString(R.string.Done), task.backup.context.getString(R.string.ScheduleSet));
         } else {
            MainBackup.progressDialog.dismiss();
            task.backup.utilities.showAlert(task.backup.context, task.backup.context.getString(R.string.Error), task.backup.context.getString(R.string.ScheduleConflict));
         }
      } catch (Exception e) {
         AppLog.logException(e, "e");
         MainBackup.progressDialog.dismiss();
         task.backup.utilities.showAlert(task.backup.context, task.backup.context.getString(R.string.Error), task.backup.context.getString(R.string.ErrorSceduleNotSet) + e.getMessage());
      } finally {
         // Close errors are swallowed, so they cannot replace the alert already shown.
         try {
            if (db != null)
               db.close();
         } catch (Exception e2) {
         }
      }

   }

}
