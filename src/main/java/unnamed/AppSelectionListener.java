package unnamed;

import android.content.DialogInterface;

import com.valratro.android.MyBackupPro.MainBackup;

public class AppSelectionListener
implements DialogInterface.OnMultiChoiceClickListener
{
  final MainBackup mainBackup;

  AppSelectionListener(MainBackup mainBackup)
  {
    this.mainBackup = mainBackup;
  }

  @Override
  public void onClick(DialogInterface dialog, int which, boolean isChecked) {
    // which indexes selectedSets directly, so the array must be at least as long as the dialog's
    // item list.
    this.mainBackup.selectedSets[which] = isChecked;
  }
}
