/*
 * Key handler for the web dialog that turns the Back key into page-history navigation in the
 * shared WebView.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

class WebBackKeyListener implements DialogInterface.OnKeyListener
{
    final WebDialogTask owner;
    
	WebBackKeyListener(WebDialogTask webdialogtask)
    {
        owner = webdialogtask;
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        // Consumes only the key-down of Back, and only while the shared WebView exists and has
        // history; returning false leaves the key to the dialog's default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && owner.utilities.mainBackup.webView != null && owner.utilities.mainBackup.webView.canGoBack())
        {
            owner.utilities.mainBackup.webView.goBack();
            return true;
        } else
        {
            return false;
        }
    }
}
