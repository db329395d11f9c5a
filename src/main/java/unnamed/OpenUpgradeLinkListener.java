/*
 * Positive-button handler for the text dialog that opens the upgrade page in whatever activity
 * handles a view intent for that URL.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.valratro.android.MyBackupPro.MainBackup;

class OpenUpgradeLinkListener implements DialogInterface.OnClickListener
{
    final ShowTextDialogTask owner;
    
	OpenUpgradeLinkListener(ShowTextDialogTask arg0)
    {
        owner = arg0;
    }

    public void onClick(DialogInterface arg0, int arg1)
    {
        String url;

        // The stored URL is used without a scheme, since http: is prefixed below, and the static
        // parameter is appended as the d query value.
        url = owner.utilities.mainBackup.upgradeUrl + "?d=" + MainBackup.upgradeUrlParameter;
   		Uri uri = Uri.parse("http:" + url);
        Intent myActivity = new Intent(Intent.ACTION_VIEW, uri);
       	owner.context.startActivity(myActivity);
    }
}
