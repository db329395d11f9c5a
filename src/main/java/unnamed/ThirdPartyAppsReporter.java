package unnamed;

import android.net.Uri;

import com.valratro.android.MyBackupPro.AppItem;
import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.Utilities;

import java.util.Hashtable;

public class ThirdPartyAppsReporter extends Thread
{
  final Utilities utilities;
  final int appCount;
  final Hashtable appItems;

  public ThirdPartyAppsReporter(Utilities paramUtilities, int paramInt, Hashtable paramHashtable)
  {
    this.utilities = paramUtilities;
    this.appCount = paramInt;
    this.appItems = paramHashtable;
  }

  public void run()
  {
    try
    {
      String str = "";
      for (int i = 100; i < this.appCount; i++)
        if (this.appItems.containsKey(Integer.valueOf(i)))
          str = str + ((AppItem)this.appItems.get(Integer.valueOf(i))).appName + "~";
      if (!str.equals(""))
      {
        int i = str.length() - 1;
        str = str.substring(0, i);
        utilities.fetchUrl(MainBackup.serverUrl + "/" + MainBackup.serverPath + "/ThirdPartyApps.aspx?a=" + Uri.encode(str), 5000);
      }
    }
    catch (Exception localException)
    {
      AppLog.logException(localException, "e");
    }
  }
}
