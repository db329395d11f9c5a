/*
 * Background thread that fetches the selected backup, either copying it from local storage (action
 * 0) or downloading it from the server (action 1), then unpacks and reads it and hands the outcome
 * to the UI thread. The fetch result goes to reportResult, and processing continues only when it
 * is above 1. In mode 0 it loads the backup's app list, and for folder and downloaded backups also
 * the photo, music and video lists, into both owner fields and MainBackup statics, then posts
 * RestoreDialogRunnable. In mode 1 it unzips, reads counts and posts ConfigCountsRunnable.
 * MainBackup.restoreCancelled is checked after the fetch and after each unzip.
 */
package unnamed;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupPro.WifiLock;
import com.valratro.android.MyBackupRoot.R;

import java.io.File;
import java.util.List;
import java.util.zip.ZipException;

class RestoreWorker
    extends Thread
{
  /**
   * 0 copies the backup from local storage and 1 downloads it from the server; only 1 releases the
   * Wi-Fi lock on exit.
   */
  final int action;
  /**
   * Its mode, operation and list fields are read and written here, and RestoreDialogRunnable later
   * reads the same lists from it.
   */
  final OpenSetController owner;
  RestoreWorker(OpenSetController owner, int action)
  {
    super();
    this.owner=owner;
    this.action=action;
  }
  public void run() {
    // Stays 0 when no fetch branch matches, for example an action other than 0 or 1 or an
    // unmatched mode or backup type, so the result > 1 test below fails and only reportResult
    // runs.
    long result = 0;
    try {
      // tempFolder is prepared and created if absent before any fetch, because folder copies, mode
      // 0 downloads and every unzip write into it.
      this.owner.mainBackup.utilities.prepareFolder(MainBackup.tempFolder);
      File backupFolder = new File(MainBackup.tempFolder);
      if (! backupFolder.exists()) {
        backupFolder.mkdirs();
      }
      // Only view operations also prepare and create the export directory.
      if (this.owner.operation=="V")
      {
          this.owner.mainBackup.utilities.prepareFolder(MainBackup.exportDirectory);
          File contactsFolder=new File(MainBackup.exportDirectory);
          if (!contactsFolder.exists()){
              contactsFolder.mkdirs();
          }
      }
      // 0: local copy
      if (action == 0)
      {
        if (this.owner.mode==0)
        {
          // Backup type 0 is a single zip copied into zipFolder to be unzipped later; type 1 is a
          // folder copied straight into tempFolder.
          if (this.owner.mainBackup.selectedBackupType == 0) {
            result =this.owner.mainBackup.utilities.copyFileWithProgress(MainBackup.localFolder + MainBackup.restoreFolder + ".zip",
                       MainBackup.zipFolder + MainBackup.restoreFolder + ".zip", "R",
                       MainBackup.progressDialog);
          }
          else if (this.owner.mainBackup.selectedBackupType== 1) {
            // The folder name found inside the chosen backup is stored on owner; an empty string
            // means none was found, so the copy is skipped and result becomes -6.
            this.owner.backupFolder = this.owner.mainBackup.utilities.findBackupFolder(MainBackup.localFolder + MainBackup.restoreFolder);
            if (this.owner.backupFolder.equals("")) {
              // No backup folder found.
              result = -6;
            }
            else {
              result = this.owner.mainBackup.utilities.copyFileWithProgress(MainBackup.localFolder + MainBackup.restoreFolder + "/" + this.owner.backupFolder,
                         MainBackup.tempFolder + this.owner.backupFolder, "R",
                         MainBackup.progressDialog);
            }
          }
        }
        else if (this.owner.mode == 1) {
          // Mode 1 copies the zip from dataPath instead of localFolder and always treats the
          // backup as a zip, whatever the backup type.
          result =
              this.owner.mainBackup.utilities.copyFileWithProgress(MainBackup.dataPath + MainBackup.restoreFolder +
                         ".zip",
                         MainBackup.zipFolder + MainBackup.restoreFolder + ".zip", "R",
                         MainBackup.progressDialog);
        }
      }
      // 1: download from server
      else if (action == 1) {
        if (this.owner.mode==0)
        {
            // The request carries the auth query, ad set to mode and f set to the backup name,
            // along with selectedBackupSize and the progress dialog; mode 0 downloads into
            // tempFolder with an empty file name argument.
            result =
                this.owner.mainBackup.utilities.downloadFile(MainBackup.serverUrl + "/" + MainBackup.serverPath +
                           "/GetBackup.aspx?" +this.owner.mainBackup.utilities.getAuthQuery() + "&ad=" +
                           this.owner.mode + "&f=" +
                           MainBackup.restoreFolder, this.owner.mainBackup.selectedBackupSize, MainBackup.tempFolder, "",
                           MainBackup.progressDialog);
        }
      else if (this.owner.mode == 1) {
          // Mode 1 saves the download into zipFolder as restoreFolder.zip, the same path the mode
          // 1 copy uses, so the unzip below serves both actions.
          result =this.owner.mainBackup.utilities.downloadFile(MainBackup.serverUrl + "/" + MainBackup.serverPath +
                         "/GetBackup.aspx?" + this.owner.mainBackup.utilities.getAuthQuery() +
                         "&ad=" + this.owner.mode + "&f=" +
                         MainBackup.restoreFolder, this.owner.mainBackup.selectedBackupSize, MainBackup.zipFolder,
                         MainBackup.restoreFolder + ".zip", MainBackup.progressDialog);
      }
    }
  }
  catch (Exception e1) {
      // Fetch errors are only logged. result keeps its last value and still goes to reportResult.
      AppLog.logException(e1, "e");
  }
  // A cancel during the fetch ends the thread before reportResult, after releasing the locks.
  if (MainBackup.restoreCancelled) {
    if (action == 1) {
      WifiLock.release();
    }
    // Release the 2nd wake lock.
    WakeLocks.releaseSecondaryWakeLock(this.owner.mainBackup.context);
    return;
  }
else {
   // Every fetch that was not cancelled is reported, including failures such as -6 and the default
   // 0.
   this.owner.mainBackup.utilities.reportResult(this.owner.mainBackup.context, result);
  // Only results above 1 go on; for example -6 (no folder found), 0 (no branch ran) or 1 stop here
  // after the report.
  if (result > 1) {
    try {
      if (this.owner.mode==0)
      {
        if (action==0)
        {
            // A local zip backup must be unzipped into tempFolder before anything in it can be
            // read.
            if (this.owner.mainBackup.selectedBackupType == 0) {
                AppLog.logDebug("zip backup");
                 // Progress is reset to 0 of 100 under the unzipping label, and unzipProgress is
                 // zeroed so the unzip counts from the start.
                 this.owner.mainBackup.utilities.updateProgress(MainBackup.progressDialog,
                                       this.owner.mainBackup.context.getString(R.string.
                      UnZipping), 100, 0,
                                       this.owner.mainBackup.activity);
                this.owner.mainBackup.utilities.unzipProgress = 0;
                 this.owner.mainBackup.utilities.unzip(MainBackup.zipFolder + MainBackup.restoreFolder + ".zip",
                                        MainBackup.tempFolder, MainBackup.progressDialog);
                // A cancel can arrive during the unzip, so the flag is checked again; action is
                // always 0 in this branch, so only the wake lock is actually released.
                if (MainBackup.restoreCancelled) {
                  if (action == 1) {
                    WifiLock.release();
                  }
                  WakeLocks.releaseSecondaryWakeLock(this.owner.mainBackup.context);
                  return;
                }
                else {
                  //if user does not have root permission
                    try {
                      // Only the app lists are loaded in the zip path, so owner's photo, music and
                      // video lists keep their current values; without root the apps come from
                      // getArchiveApps with no device check.
                      if (!Utilities.isRootMode())
                      {
                          AppLog.logDebug("externalAppsRestore non root way");
                          this.owner.loadResults=new Object[3];
                          this.owner.loadResults = AppBackupManager.getArchiveApps(this.owner.mainBackup.context);
                          // loadResults follows a fixed layout: [0] the app names, [1] the static
                          // restore list, [2] the owner's apps list that the dialog shows.
                          this.owner.externalAppNames = (String[])this.owner.loadResults[0];
                          MainBackup.externalAppsRestore=(List)this.owner.loadResults[1];
                            AppLog.logDebug("externalAppsRestore  size:"+MainBackup.externalAppsRestore.size());
                          this.owner.appsList=(List)this.owner.loadResults[2];
                      }
                  //if user with root permission
                      else
                      {
                          AppLog.logDebug("externalAppsRestore  root way");
                          this.owner.mainBackup.utilities.findBackupFolder(MainBackup.tempFolder);
                          // License types 1 and 2 may only restore a backup whose dbName equals
                          // element 1 of getDeviceInfo; otherwise the thread closes the progress
                          // dialog, releases the locks, shows the restriction message and returns
                          // without posting the list dialog.
                          if (MainBackup.licenseType == 1 || MainBackup.licenseType == 2) {
                              if (!MainBackup.dbName.equals(
                                      this.owner.mainBackup.utilities.getDeviceInfo(this.owner.mainBackup.context)[1])) {
                                  MainBackup.progressDialog.dismiss();
                                  if (action == 1) {
                                      WifiLock.release();
                                  }
                                  WakeLocks.releaseSecondaryWakeLock(this.owner.mainBackup.context);
                                  this.owner.mainBackup.utilities.showMessage(this.owner.mainBackup.context,
                                      this.owner.mainBackup.context.getString(R.string.
                                      Info),
                                      this.owner.mainBackup.context.getString(R.string.
                                      TrialRestrictedMsg));
                                  return;
                              }
                          }
                          // prepareRestore runs only after the device check passes and before the
                          // apps are read.
                          this.owner.mainBackup.utilities.prepareRestore(this.owner.mainBackup.context);
                          this.owner.loadResults=new Object[3];
                          this.owner.loadResults = AppBackupManager.readBackupApps(this.owner.mainBackup.context,MainBackup.appsFolder);
                          this.owner.externalAppNames = ( String[])this.owner.loadResults[0];
                          MainBackup.externalAppsRestore=(List)this.owner.loadResults[1];
                            AppLog.logDebug("externalAppsRestore  size:"+MainBackup.externalAppsRestore.size());
                          this.owner.appsList=(List)this.owner.loadResults[2];
                      }
                    }
                  catch(Exception e1)
                  {
                  // Errors while loading apps are only logged; the thread still posts the list
                  // dialog at the end of mode 0, using whatever lists owner holds.
                  AppLog.logException(e1, "e");
                  }
                }
                
            } else if (this.owner.mainBackup.selectedBackupType == 1) {
                // A copied folder backup already sits unpacked in tempFolder, so it needs no unzip
                // step.
                AppLog.logDebug("dir restore");

                // Same device check as in the root zip path.
                if (MainBackup.licenseType == 1 || MainBackup.licenseType == 2) {
                    if (!MainBackup.dbName.equals(
                        this.owner.mainBackup.utilities.getDeviceInfo(this.owner.mainBackup.context)[1])) {
                        MainBackup.progressDialog.dismiss();
                        if (action == 1) {
                            WifiLock.release();
                        }
                        WakeLocks.releaseSecondaryWakeLock(this.owner.mainBackup.context);
                        this.owner.mainBackup.utilities.showMessage(this.owner.mainBackup.context,
                            this.owner.mainBackup.context.getString(R.string.
                            Info),
                            this.owner.mainBackup.context.getString(R.string.
                            TrialRestrictedMsg));
                        return;
                    }
                }
                this.owner.mainBackup.utilities.prepareRestore(this.owner.mainBackup.context);
                this.owner.loadResults=new Object[3];
                // Folder and downloaded backups use findAndReadBackupApps, while the unzipped root
                // case uses readBackupApps.
                this.owner.loadResults = AppBackupManager.findAndReadBackupApps(this.owner.mainBackup.context,MainBackup.appsFolder);
                this.owner.externalAppNames = ( String[])this.owner.loadResults[0];
                MainBackup.externalAppsRestore=(List)this.owner.loadResults[1];
                AppLog.logDebug("externalAppsRestore  size:"+MainBackup.externalAppsRestore.size());
                this.owner.appsList=(List)this.owner.loadResults[2];
                this.owner.loadResults=new Object[2];
                // Photos, music and videos all come from the same database file, tempFolder +
                // dbName + dbExtension; each result holds [0] the static MainBackup list and [1]
                // the owner list the dialog shows.
                this.owner.loadResults=PhotoBackupHelper.loadPhotoDatabase(this.owner.mainBackup.context,MainBackup.tempFolder + MainBackup.dbName + MainBackup.dbExtension );

                MainBackup.photoList = (List)this.owner.loadResults[0];
                AppLog.logDebug("photosListRestore  size:"+MainBackup.photoList.size());
                this.owner.photosList=(List)this.owner.loadResults[1];
                this.owner.loadResults=new Object[2];
                this.owner.loadResults=MusicBackupHelper.loadMusicItemsFromDatabase(this.owner.mainBackup.context,MainBackup.tempFolder + MainBackup.dbName + MainBackup.dbExtension );
                MainBackup.musicList = (List)this.owner.loadResults[0];
                AppLog.logDebug("musicListRestore  size:"+MainBackup.musicList.size());
                this.owner.musicList=(List)this.owner.loadResults[1];
                this.owner.loadResults=new Object[2];
                this.owner.loadResults=VideoBackups.loadVideosFromDatabase(this.owner.mainBackup.context,MainBackup.tempFolder + MainBackup.dbName + MainBackup.dbExtension );
                MainBackup.videoList = (List)this.owner.loadResults[0];
                AppLog.logDebug("videosListRestore  size:"+MainBackup.videoList.size());
                this.owner.videosList=(List)this.owner.loadResults[1];
              }
        }
        else if (action == 1) {
          {
            // A mode 0 download already landed in tempFolder, so it goes straight to the device
            // check and loading, the same as a folder backup.
            this.owner.mainBackup.utilities.findBackupFolder(MainBackup.tempFolder);
            if (MainBackup.licenseType == 1 || MainBackup.licenseType == 2) {
              if (!MainBackup.dbName.equals(
                  this.owner.mainBackup.utilities.getDeviceInfo(this.owner.mainBackup.context)[1])) {
                MainBackup.progressDialog.dismiss();
                // action is always 1 here, so the Wi-Fi lock is always released on this exit.
                if (action == 1) {
                  WifiLock.release();
                }
                WakeLocks.releaseSecondaryWakeLock(this.owner.mainBackup.context);
                this.owner.mainBackup.utilities.showMessage(this.owner.mainBackup.context,
                    this.owner.mainBackup.context.getString(R.string.
                    Info),
                    this.owner.mainBackup.context.getString(R.string.
                    TrialRestrictedMsg));
                return;
              }
            }
            this.owner.mainBackup.utilities.prepareRestore(this.owner.mainBackup.context);
            this.owner.loadResults=new Object[3];
            this.owner.loadResults = AppBackupManager.findAndReadBackupApps(this.owner.mainBackup.context,MainBackup.appsFolder);
            this.owner.externalAppNames = ( String[])this.owner.loadResults[0];
            MainBackup.externalAppsRestore=(List)this.owner.loadResults[1];
            AppLog.logDebug("externalAppsRestore  size:"+MainBackup.externalAppsRestore.size());
            this.owner.appsList=(List)this.owner.loadResults[2];
            this.owner.loadResults=new Object[2];
            this.owner.loadResults=PhotoBackupHelper.loadPhotoDatabase(this.owner.mainBackup.context,MainBackup.tempFolder + MainBackup.dbName + MainBackup.dbExtension );

            MainBackup.photoList = (List)this.owner.loadResults[0];
            AppLog.logDebug("photosListRestore  size:"+MainBackup.photoList.size());
            this.owner.photosList=(List)this.owner.loadResults[1];
            this.owner.loadResults=new Object[2];
            this.owner.loadResults=MusicBackupHelper.loadMusicItemsFromDatabase(this.owner.mainBackup.context,MainBackup.tempFolder + MainBackup.dbName + MainBackup.dbExtension );
            MainBackup.musicList = (List)this.owner.loadResults[0];
            AppLog.logDebug("musicListRestore  size:"+MainBackup.musicList.size());
            this.owner.musicList=(List)this.owner.loadResults[1];
            this.owner.loadResults=new Object[2];
            this.owner.loadResults=VideoBackups.loadVideosFromDatabase(this.owner.mainBackup.context,MainBackup.tempFolder + MainBackup.dbName + MainBackup.dbExtension );
            MainBackup.videoList = (List)this.owner.loadResults[0];
            AppLog.logDebug("videosListRestore  size:"+MainBackup.videoList.size());
            this.owner.videosList=(List)this.owner.loadResults[1];
          }
        }
        // Both mode 0 actions end here and post the list dialog to the UI thread, which then
        // dismisses the progress dialog and releases the locks.
        this.owner.mainBackup.activity.runOnUiThread(new RestoreDialogRunnable(this));


      }        
      else if (this.owner.mode==1)
        {
            // Mode 1 always unzips the zip that both its copy and its download placed in
            // zipFolder.
            this.owner.mainBackup.utilities.updateProgress(MainBackup.progressDialog,
                                   this.owner.mainBackup.context.getString(R.string.UnZipping), 100, 0,
                                   this.owner.mainBackup.activity);
            this.owner.mainBackup.utilities.unzipProgress = 0;
             this.owner.mainBackup.utilities.unzip(MainBackup.zipFolder + MainBackup.restoreFolder + ".zip",
                                    MainBackup.tempFolder, MainBackup.progressDialog);
            // On cancel only the locks are released; there is no explicit return, and skipping the
            // else branch ends the work.
            if (MainBackup.restoreCancelled)
            {
                if (action == 1) {
                    WifiLock.release();
                }
                WakeLocks.releaseSecondaryWakeLock(this.owner.mainBackup.context);
            }else
                {
                    this.owner.mainBackup.utilities.findBackupFolder(MainBackup.tempFolder);
                    // Same device check as in mode 0, applied after the unzip.
                    if (MainBackup.licenseType == 1 || MainBackup.licenseType == 2) {
                        if (!MainBackup.dbName.equals(
                            this.owner.mainBackup.utilities.getDeviceInfo(this.owner.mainBackup.context)[1])) {
                            MainBackup.progressDialog.dismiss();
                            if (action == 1) {
                                WifiLock.release();
                            }
                            WakeLocks.releaseSecondaryWakeLock(this.owner.mainBackup.context);
                            this.owner.mainBackup.utilities.showMessage(this.owner.mainBackup.context,
                                this.owner.mainBackup.context.getString(R.string.
                                Info),
                                this.owner.mainBackup.context.getString(R.string.
                                TrialRestrictedMsg));
                            return;
                        }
                    }

                    this.owner.mainBackup.utilities.prepareRestore(this.owner.mainBackup.context);

                    // Mode 1 shows counts from readCounts through ConfigCountsRunnable instead of
                    // the list dialog.
                    int[] sync = this.owner.readCounts();
                    this.owner.mainBackup.activity.runOnUiThread(new ConfigCountsRunnable(this,sync));

                }
        }
      }


    catch (ZipException ze) {
      // Zip failures get their own message through ZipErrorRunnable; this catch must come before
      // the general one because ZipException is a subclass of Exception.
      AppLog.logException(ze, "e");
      MainBackup.progressDialog.dismiss();
      if (action == 1) {
        WifiLock.release();
      }
      WakeLocks.releaseSecondaryWakeLock(this.owner.mainBackup.context);
      this.owner.mainBackup.activity.runOnUiThread(new ZipErrorRunnable(this));
    }

    catch (Exception eg) {
      // Any other failure after the report closes the progress dialog, releases the locks and
      // shows the exception through RestoreErrorRunnable.
      AppLog.logException(eg, "e");
      MainBackup.progressDialog.dismiss();
      if (action == 1) {
        WifiLock.release();
      }
      WakeLocks.releaseSecondaryWakeLock(this.owner.mainBackup.context);
      this.owner.mainBackup.activity.runOnUiThread(new RestoreErrorRunnable(this, eg));
    }

  } //if >1.
} //else.



}
}
