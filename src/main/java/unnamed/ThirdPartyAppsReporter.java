/*
 * Reports app names to the server on a background thread. It walks integer keys from 100 up to
 * appCount minus 1 in the appItems table and joins the names of the entries it finds with '~'. The
 * URL-encoded list goes out in one request, and any exception is logged and dropped.
 */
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

  public ThirdPartyAppsReporter(Utilities utilities, int appCount, Hashtable appItems)
  {
    this.utilities = utilities;
    this.appCount = appCount;
    this.appItems = appItems;
  }

  public void run()
  {
    try
    {
      String appNames = "";
      for (int i = 100; i < this.appCount; i++)
        if (this.appItems.containsKey(Integer.valueOf(i)))
          appNames = appNames + ((AppItem)this.appItems.get(Integer.valueOf(i))).appName + "~";
      if (!appNames.equals(""))
      {
        // Drops the trailing '~'; for example, entries at 100 and 102 named A and B give "A~B~",
        // then "A~B".
        appNames = appNames.substring(0, appNames.length() - 1);
        utilities.fetchUrl(MainBackup.serverUrl + "/" + MainBackup.serverPath + "/ThirdPartyApps.aspx?a=" + Uri.encode(appNames), 5000);
      }
    }
    catch (Exception e)
    {
      AppLog.logException(e, "e");
    }
  }
}
