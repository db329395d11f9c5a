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

  public MarketClickListener(Utilities paramUtilities)
  {
    this.utilities = paramUtilities;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    Uri localUri = Uri.parse("market://details?id=" + MainBackup.marketPackageName);
    this.utilities.context.startActivity(new Intent("android.intent.action.VIEW", localUri));
  }
}
