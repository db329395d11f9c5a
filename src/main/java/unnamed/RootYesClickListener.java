package unnamed;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valratro.android.MyBackupPro.MainBackup;

class RootYesClickListener
  implements DialogInterface.OnClickListener
{
  final RootPromptRunnable owner;

  RootYesClickListener(RootPromptRunnable paramRootPromptRunnable)
  {
    this.owner = paramRootPromptRunnable;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    MainBackup.useRoot = true;
    SharedPreferences.Editor localEditor = PreferenceManager.getDefaultSharedPreferences(this.owner.utilities.context).edit();
    localEditor.putBoolean("useRoot", true);
    localEditor.commit();
  }
}
