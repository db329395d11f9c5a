package unnamed;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valratro.android.MyBackupPro.MainBackup;

class RootNoClickListener
  implements DialogInterface.OnClickListener
{
  final RootPromptRunnable owner;

  RootNoClickListener(RootPromptRunnable paramRootPromptRunnable)
  {
    this.owner = paramRootPromptRunnable;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    MainBackup.useRoot = false;
    SharedPreferences.Editor localEditor = PreferenceManager.getDefaultSharedPreferences(this.owner.utilities.context).edit();
    localEditor.putBoolean("useRoot", false);
    localEditor.commit();
  }
}
