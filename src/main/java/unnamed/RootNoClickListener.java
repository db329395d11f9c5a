/*
 * Handles No in the root prompt: turns root use off in the shared static flag and saves false
 * under the preference key useRoot.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valratro.android.MyBackupPro.MainBackup;

class RootNoClickListener
  implements DialogInterface.OnClickListener
{
  final RootPromptRunnable owner;

  RootNoClickListener(RootPromptRunnable owner)
  {
    this.owner = owner;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    MainBackup.useRoot = false;
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.owner.utilities.context).edit();
    editor.putBoolean("useRoot", false);
    // commit writes synchronously, so the saved value is in place before onClick returns.
    editor.commit();
  }
}
