/*
 * Coordinates one restore run for a backup set. chooseRestoreFlow either asks the APK/data
 * question or goes straight to startRestore, and each of the three choice listeners saves its
 * preferences and then calls startRestore. startRestore shows the shared progress dialog, clears
 * restoreCancelled and starts a RestoreThread. That thread reads owner, restoreMode and
 * backupSetIndex from this object and may set useFallback.
 */
package unnamed;

import android.app.ProgressDialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

public class RestoreController
{
  final MainBackup owner;
  /**
   * Set true by RestoreThread when Utilities.isRootMode() is false at run time; this sends the
   * root app restore to copyApksToSystem.
   */
  boolean useFallback;
  /**
   * 0 takes RestoreThread's local-copy path; 1 takes the download path and also holds the
   * WifiLock.
   */
  int restoreMode;
  int backupSetIndex;


  public RestoreController(MainBackup owner, int mode, int backupSetIndex)
  {
    this.owner = owner;
    this.useFallback = false;
    this.restoreMode = mode;
    this.backupSetIndex = backupSetIndex;
  }






  /**
   * The APK/data question is asked only in root mode, with at least one app checked and root access.
   * Otherwise the restore starts at once.
   */
  final void chooseRestoreFlow()
  {
    if ((MainBackup.rootMode) && (Utilities.isRootMode()) && (MainBackup.appCount > 0))
      showRestoreTypeDialog();
    else
      startRestore();
  }

  public void startRestore()
  {
    // A fresh dialog is stored in the shared MainBackup.progressDialog, which RestoreThread and
    // its helpers update and dismiss.
    MainBackup.progressDialog = new NonCancelableProgressDialog(this.owner.context);
    MainBackup.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

    CancelKeyListener cancelKeyListener = new CancelKeyListener(this.owner.context, this.backupSetIndex, this.restoreMode);
    MainBackup.progressDialog.setOnKeyListener(cancelKeyListener);

    Utilities.updateProgress(MainBackup.progressDialog, this.owner.context.getString(R.string.Restoring), 100, 0, this.owner.activity);
    MainBackup.progressDialog.show();

    // The flag is cleared before the thread starts; otherwise a flag left true by an earlier
    // cancelled run would end the new thread after its first fetch step.
    MainBackup.restoreCancelled = false;

    MainBackup.workerThread = new RestoreThread(this);
    MainBackup.workerThread.start();
  }

  public void showRestoreTypeDialog()
  {
    LinearLayout linearLayout = new LinearLayout(this.owner.context);
    linearLayout.setOrientation(LinearLayout.VERTICAL);

    TextView label = new TextView(this.owner.context);

    label.setText(this.owner.context.getString(R.string.RootAppsRestoreType) + this.owner.context.getString(R.string.BreakLine));
    linearLayout.addView(label);

    NonCancelableDialogBuilder builder = new NonCancelableDialogBuilder(this.owner.context);
    builder.setTitle(this.owner.context.getString(R.string.Info));
    builder.setView(linearLayout);
    // Button roles: positive restores APKs only, neutral restores data only, negative restores
    // both.
    builder.setPositiveButton(this.owner.context.getString(R.string.Apks), new ApkOnlyChoiceListener(this));
    builder.setNeutralButton(this.owner.context.getString(R.string.DataCaps), new DataOnlyChoiceListener(this));
    builder.setNegativeButton(this.owner.context.getString(R.string.ApksData), new ApkAndDataChoiceListener(this));

    builder.show();
  }
}
