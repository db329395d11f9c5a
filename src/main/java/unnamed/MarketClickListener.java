/*
 * Dialog button handler that opens the store details page for MainBackup.marketPackageName. It
 * does so through a market: URI in a VIEW intent, started from utilities.context.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.Utilities;

public class MarketClickListener
  implements DialogInterface.OnClickListener
{
  final Utilities utilities;

  public MarketClickListener(Utilities utilities)
  {
    this.utilities = utilities;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    Uri marketUri = Uri.parse("market://details?id=" + MainBackup.marketPackageName);
    this.utilities.context.startActivity(new Intent("android.intent.action.VIEW", marketUri));
  }
}
