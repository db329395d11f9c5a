/*
 * When run, creates a WebView that loads the given URL and prepares an alert dialog around it.
 * Both are stored on the shared mainBackup object, where the key listener and the chrome client
 * reach them. The dialog is built here but not shown, and webDialogShown is set to false to record
 * that.
 */
package unnamed;

import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

public class WebDialogTask implements Runnable
{
    final Utilities utilities;
    
	final String title;
	
	final String url;
    
	public WebDialogTask(Utilities utilities_, String title, String url)
    {
        utilities = utilities_;
        this.title = title;
        this.url = url;
    }

    public void run()
    {
        LinearLayout linearlayout = new LinearLayout(utilities.context);
        linearlayout.setOrientation(1);
        // Replaces any earlier WebView on mainBackup; WebBackKeyListener reads it from there at
        // key time, so it acts on the newest page.
        utilities.mainBackup.webView = new WebView(utilities.context);
        // The chrome client receives this task's title, while the dialog itself starts with the
        // Loading title set below.
        utilities.mainBackup.webView.setWebChromeClient(new ProgressChromeClient(utilities.mainBackup, title));
        utilities.mainBackup.webView.loadUrl(url);
        linearlayout.addView(utilities.mainBackup.webView, new LinearLayout.LayoutParams(-2, -2));
        utilities.mainBackup.webDialogBuilder = new AlertDialog.Builder(utilities.context);
        utilities.mainBackup.webDialogBuilder.setView(linearlayout);
        utilities.mainBackup.webDialogBuilder.setTitle(utilities.context.getString(R.string.Loading));
        // The Back-key listener and the OK listener both get this task so they can reach
        // mainBackup through its utilities.
        utilities.mainBackup.webDialogBuilder.setOnKeyListener(new WebBackKeyListener(this));
        utilities.mainBackup.webDialogBuilder.setPositiveButton(utilities.context.getString(R.string.OK), new OkClickListener(this));
        // The builder, not the created dialog, is what stays on mainBackup; nothing is displayed
        // by this call.
        utilities.mainBackup.webDialogBuilder.create();
        utilities.mainBackup.webDialogShown = false;
    }
}
