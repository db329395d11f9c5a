/*
 * Handles Yes in the root prompt: sets MainBackup.useRoot to true and commits true under the
 * preference key useRoot, so the choice is kept across restarts.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valratro.android.MyBackupPro.MainBackup;

class RootYesClickListener
  implements DialogInterface.OnClickListener
{
  final RootPromptRunnable owner;

  RootYesClickListener(RootPromptRunnable owner)
  {
    this.owner = owner;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    MainBackup.useRoot = true;
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.owner.utilities.context).edit();
    editor.putBoolean("useRoot", true);
    editor.commit();
  }
}
