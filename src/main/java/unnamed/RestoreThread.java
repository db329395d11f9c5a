/*
 * Worker thread that performs a restore off the UI thread, holding a wake lock and, in restoreMode
 * 1, a WifiLock. It first fetches backup content, then relocates videos, music and photos,
 * appending each helper's text to the shared MainBackup.restoreMessage. Finally it restores apps
 * through root or hands them to InstallApksTask. Progress, cancellation, the item lists and the
 * counts all live in static MainBackup fields shared with RestoreController and the helpers.
 * Results reach the user through tasks posted with runOnUiThread.
 */
package unnamed;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupPro.WifiLock;
import com.valratro.android.MyBackupRoot.R;

class RestoreThread extends Thread
{
  /**
   * Source of the owner's context and activity, the mode, the backup set index and the useFallback
   * flag; the posted restart tasks reach it through this thread.
   */
  final RestoreController controller;

  RestoreThread(RestoreController controller)
  {
    this.controller = controller;
  }

  @Override
  public void run()
  {
    // Taken first; the cancel exits and each of the final app-stage branches release it.
    WakeLocks.acquireSecondaryWakeLock(this.controller.owner.context);

    // The WifiLock is held only in mode 1, and every release below checks the same mode.
    if (this.controller.restoreMode == 1) {
      WifiLock.acquire(this.controller.owner.context);
    }

    // With buildNumber 255 or more, all four categories are fetched. Below that, only mode 1
    // fetches, and only apps through downloadAndUnzipApps; mode 0 goes straight to relocation.
    if (MainBackup.buildNumber >= 255)
    {
      // Mode 0 copies from local storage in the order apps, photos, music, videos, checking
      // cancellation and the result after each step.
      if (this.controller.restoreMode == 0)
      {
        try
        {
          // Each helper returns a long status that is used only by the two checks after it.
          long appResult = AppBackupManager.copyAppFilesFromLocal(this.controller.owner.context, MainBackup.externalAppsRestore, this.controller.backupSetIndex, MainBackup.progressDialog);

          // startRestore cleared restoreCancelled. If it became true during the step, the locks
          // are released and the run ends before any restoreMessage is built.
          if (MainBackup.restoreCancelled)
          {
            if (this.controller.restoreMode == 1) {
              WifiLock.release();
            }
            WakeLocks.releaseSecondaryWakeLock(this.controller.owner.context);
            return;
          }

          // A negative result other than -10 is reported and ends the run. For example, -10 or 0
          // goes on to photos, while -3 stops here.
          if ((appResult != -10L) && (appResult < 0L)) {
            Utilities.reportResult(this.controller.owner.context, appResult);
            return;
          }

          long photoResult = PhotoBackupHelper.restorePhotosFromSdCard(this.controller.owner.context, MainBackup.photoList, this.controller.backupSetIndex, MainBackup.progressDialog);

          if (MainBackup.restoreCancelled)
          {
            if (this.controller.restoreMode == 1) {
              WifiLock.release();
            }
            WakeLocks.releaseSecondaryWakeLock(this.controller.owner.context);
            return;
          }

          if ((photoResult != -10L) && (photoResult < 0L)) {
            Utilities.reportResult(this.controller.owner.context, photoResult);
            return;
          }

          long musicResult = MusicBackupHelper.restoreMusicFiles(this.controller.owner.context, MainBackup.musicList, this.controller.backupSetIndex, MainBackup.progressDialog);

          if (MainBackup.restoreCancelled)
          {
            if (this.controller.restoreMode == 1) {
              WifiLock.release();
            }
            WakeLocks.releaseSecondaryWakeLock(this.controller.owner.context);
            return;
          }

          if ((musicResult != -10L) && (musicResult < 0L)) {
            Utilities.reportResult(this.controller.owner.context, musicResult);
            return;
          }

          // Videos are the last fetch; a failing result still ends the run, and success falls
          // through to relocation.
          long videoResult = VideoBackups.restoreVideos(this.controller.owner.context, MainBackup.videoList, this.controller.backupSetIndex, MainBackup.progressDialog);

          if (MainBackup.restoreCancelled)
          {
            if (this.controller.restoreMode == 1) {
              WifiLock.release();
            }
            WakeLocks.releaseSecondaryWakeLock(this.controller.owner.context);
            return;
          }

          if ((videoResult != -10L) && (videoResult < 0L)) {
            Utilities.reportResult(this.controller.owner.context, videoResult);
            return;
          }
        }
        catch (Exception e)
        {
          // An exception in any step is logged and skips the remaining fetch steps, but the run
          // still continues to the relocation stage.
          AppLog.logException(e, "e");
        }
      }
      else if (this.controller.restoreMode == 1)
      {
        // Mode 1 mirrors the local branch with download helpers, in the same order and with the
        // same cancel and result checks.
        try
        {
          long appResult = AppBackupManager.downloadAppFiles(this.controller.owner.context, MainBackup.externalAppsRestore, this.controller.backupSetIndex, MainBackup.progressDialog);

          if (MainBackup.restoreCancelled)
          {
            if (this.controller.restoreMode == 1) {
              WifiLock.release();
            }
            WakeLocks.releaseSecondaryWakeLock(this.controller.owner.context);
            return;
          }

          // Same rule as the local branch: -10 continues, and any other negative is reported and
          // ends the run.
          if ((appResult != -10L) && (appResult < 0L)) {
            Utilities.reportResult(this.controller.owner.context, appResult);
            return;
          }

          long photoResult = PhotoBackupHelper.downloadPhotos(this.controller.owner.context, MainBackup.photoList, this.controller.backupSetIndex, MainBackup.progressDialog);

          if (MainBackup.restoreCancelled)
          {
            if (this.controller.restoreMode == 1) {
              WifiLock.release();
            }
            WakeLocks.releaseSecondaryWakeLock(this.controller.owner.context);
            return;
          }

          if ((photoResult != -10L) && (photoResult < 0L)) {
            Utilities.reportResult(this.controller.owner.context, photoResult);
            return;
          }

          long musicResult = MusicBackupHelper.downloadMusicFiles(this.controller.owner.context, MainBackup.musicList, this.controller.backupSetIndex, MainBackup.progressDialog);

          if (MainBackup.restoreCancelled)
          {
            if (this.controller.restoreMode == 1) {
              WifiLock.release();
            }
            WakeLocks.releaseSecondaryWakeLock(this.controller.owner.context);
            return;
          }

          if ((musicResult != -10L) && (musicResult < 0L)) {
            Utilities.reportResult(this.controller.owner.context, musicResult);
            return;
          }

          long videoResult = VideoBackups.downloadVideos(this.controller.owner.context, MainBackup.videoList, this.controller.backupSetIndex, MainBackup.progressDialog);

          if (MainBackup.restoreCancelled)
          {
            if (this.controller.restoreMode == 1) {
              WifiLock.release();
            }
            WakeLocks.releaseSecondaryWakeLock(this.controller.owner.context);
            return;
          }

          if ((videoResult != -10L) && (videoResult < 0L)) {
            Utilities.reportResult(this.controller.owner.context, videoResult);
            return;
          }
        }
        catch (Exception e)
        {
          // As in mode 0, a failure here is logged and the run moves on to relocation.
          AppLog.logException(e, "e");
        }
      }
    }
    else if (this.controller.restoreMode == 1)
    {
      try
      {
        // Older builds restore only apps at this point, downloading and unzipping them; photos,
        // music and videos are not fetched.
        long appResult = AppBackupManager.downloadAndUnzipApps(this.controller.owner.context, MainBackup.externalAppsRestore, this.controller.backupSetIndex, MainBackup.progressDialog);

        if (MainBackup.restoreCancelled)
        {
          if (this.controller.restoreMode == 1) {
            WifiLock.release();
          }
          WakeLocks.releaseSecondaryWakeLock(this.controller.owner.context);
          return;
        }

        if ((appResult != -10L) && (appResult < 0L)) {
          Utilities.reportResult(this.controller.owner.context, appResult);
          return;
        }
      }
      catch (Exception e)
      {
        AppLog.logException(e, "e");
      }
    }

    // Root is checked again here, independently of MainBackup.rootMode, and this result decides
    // useFallback.
    boolean hasRoot = Utilities.isRootMode();

    if (!hasRoot)
    {
      // useFallback is raised only here, so once true it stays true for this controller.
      this.controller.useFallback = true;
    }

    // restoreMessage starts fresh on every run. Each category below appends its heading and the text
    // its helper returns.
    MainBackup.restoreMessage = this.controller.owner.context.getString(R.string.AppRestoreMsg) + "\n\n";

    // Relocation runs videos, music, photos, the reverse of the fetch order. A null list skips its
    // category. A non-null list with count 0 still runs the helper but adds no heading; for
    // example, videoCount 0 appends only the returned text and a newline.
    if (MainBackup.videoList != null)
    {
      if (MainBackup.videoCount > 0)
      {
        // Progress restarts at 0 out of videoCount for this stage.
        Utilities.updateProgress(MainBackup.progressDialog, this.controller.owner.context.getString(R.string.RestoringVideos), MainBackup.videoCount, 0, this.controller.owner.activity);

        MainBackup.restoreMessage = (MainBackup.restoreMessage + this.controller.owner.context.getString(R.string.Videos) + ":\n");
      }
      try
      {
        MainBackup.restoreMessage = (MainBackup.restoreMessage + VideoBackups.relocateVideoPaths(this.controller.owner.context, MainBackup.videoList, MainBackup.progressDialog) + "\n");
      }
      catch (Exception e) {
        // On failure the progress dialog is dismissed, the locks are released and the exception is
        // logged; the run then continues with the music step.
        MainBackup.progressDialog.dismiss();
        if (this.controller.restoreMode == 1)
          WifiLock.release();
        WakeLocks.releaseSecondaryWakeLock(this.controller.owner.context);

        AppLog.logException(e, "e");
      }
    }

    if (MainBackup.musicList != null)
    {
      if (MainBackup.musicCount > 0)
      {
        // Music progress restarts at 0 with musicCount as the maximum.
        Utilities.updateProgress(MainBackup.progressDialog, this.controller.owner.context.getString(R.string.RestoringMusic), MainBackup.musicCount, 0, this.controller.owner.activity);

        MainBackup.restoreMessage = (MainBackup.restoreMessage + this.controller.owner.context.getString(R.string.Music) + ":\n");
      }
      try
      {
        MainBackup.restoreMessage = (MainBackup.restoreMessage + MusicBackupHelper.relocateMusicFiles(this.controller.owner.context, MainBackup.musicList, MainBackup.progressDialog) + "\n");
      }
      catch (Exception e) {
        // Same handling as for videos; the run continues with photos.
        MainBackup.progressDialog.dismiss();
        if (this.controller.restoreMode == 1)
          WifiLock.release();
        WakeLocks.releaseSecondaryWakeLock(this.controller.owner.context);

        AppLog.logException(e, "e");
      }
    }

    if (MainBackup.photoList != null)
    {
      if (MainBackup.photoCount > 0)
      {
        // Photo progress restarts at 0 with photoCount as the maximum.
        Utilities.updateProgress(MainBackup.progressDialog, this.controller.owner.context.getString(R.string.RestoringPhoto), MainBackup.photoCount, 0, this.controller.owner.activity);

        MainBackup.restoreMessage = (MainBackup.restoreMessage + this.controller.owner.context.getString(R.string.Photos) + ":\n");
      }
      try
      {
        MainBackup.restoreMessage = (MainBackup.restoreMessage + PhotoBackupHelper.restorePhotoPaths(this.controller.owner.context, MainBackup.photoList, MainBackup.progressDialog) + "\n");
      }
      catch (Exception e) {
        // Same handling again; the run continues with the app stage.
        MainBackup.progressDialog.dismiss();
        if (this.controller.restoreMode == 1)
          WifiLock.release();
        WakeLocks.releaseSecondaryWakeLock(this.controller.owner.context);

        AppLog.logException(e, "e");
      }
    }

    // The app stage runs only with a non-null externalAppsRestore; rootMode was fixed by
    // RestoreClickListener before the restore began.
    if (MainBackup.externalAppsRestore != null)
    {
      // Without root mode, no app restore runs here. Instead, after releasing the locks,
      // installNextApk is posted starting at index 0 (the package installer, one APK after another).
      if (MainBackup.rootMode)
      {
        // The Applications heading and progress appear only when appCount is above 0, but the root
        // restore below runs whenever the list is non-null.
        if (MainBackup.appCount > 0)
        {
          Utilities.updateProgress(MainBackup.progressDialog, this.controller.owner.context.getString(R.string.RestoringApplication), MainBackup.appCount, 0, this.controller.owner.activity);

          MainBackup.restoreMessage = (MainBackup.restoreMessage + this.controller.owner.context.getString(R.string.Applications) + ":\n");
        }

        // useFallback selects copyApksToSystem, otherwise restoreApps. Both append their text,
        // dismiss the progress, release the locks and post a restart-instructions task.
        if (this.controller.useFallback) {
          try
          {
            MainBackup.restoreMessage = (MainBackup.restoreMessage + AppBackupManager.copyApksToSystem(this.controller.owner.context, MainBackup.externalAppsRestore, this.controller.owner.activity));

            MainBackup.progressDialog.dismiss();
            if (this.controller.restoreMode == 1) {
              WifiLock.release();
            }
            WakeLocks.releaseSecondaryWakeLock(this.controller.owner.context);

            // Dialogs must be built on the UI thread, so the instructions and Done dialogs go
            // through runOnUiThread after this thread has released its locks.
            this.controller.owner.activity.runOnUiThread(new RestartInstructionsTask(this));
          }
          catch (Exception e)
          {
            // On failure nothing is posted, so neither the instructions nor the Done dialog
            // appears; the exception is only logged after cleanup.
            MainBackup.progressDialog.dismiss();
            if (this.controller.restoreMode == 1) {
              WifiLock.release();
            }
            WakeLocks.releaseSecondaryWakeLock(this.controller.owner.context);

            AppLog.logException(e, "e");
          }
        }
        else
        {
          try {
            // Root mode with isRootMode true at run time goes through restoreApps.
            MainBackup.restoreMessage = (MainBackup.restoreMessage + AppBackupManager.restoreApps(this.controller.owner.context, MainBackup.externalAppsRestore, this.controller.owner.activity));

            MainBackup.progressDialog.dismiss();
            if (this.controller.restoreMode == 1) {
              WifiLock.release();
            }
            WakeLocks.releaseSecondaryWakeLock(this.controller.owner.context);

            this.controller.owner.activity.runOnUiThread(new RestartInstructionsAltTask(this));
          }
          catch (Exception e)
          {
            // As in the fallback path, a failure only cleans up and logs.
            MainBackup.progressDialog.dismiss();
            if (this.controller.restoreMode == 1) {
              WifiLock.release();
            }
            WakeLocks.releaseSecondaryWakeLock(this.controller.owner.context);

            AppLog.logException(e, "e");
          }
        }

      }
      else
      {
        MainBackup.progressDialog.dismiss();
        if (this.controller.restoreMode == 1) {
          WifiLock.release();
        }
        WakeLocks.releaseSecondaryWakeLock(this.controller.owner.context);

        this.controller.owner.activity.runOnUiThread(new InstallApksTask(this));
      }
    }
    else
    {
      // Without an app list the run ends here: the progress and both locks end as in the app endings.
      MainBackup.progressDialog.dismiss();
      if (this.controller.restoreMode == 1) {
        WifiLock.release();
      }
      WakeLocks.releaseSecondaryWakeLock(this.controller.owner.context);
    }
  }
}
