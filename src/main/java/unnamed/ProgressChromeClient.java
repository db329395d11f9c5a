package unnamed;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.valratro.android.MyBackupPro.MainBackup;

public class ProgressChromeClient extends WebChromeClient 
{
    String title = "";
    MainBackup activity;

    public ProgressChromeClient(MainBackup act, String ttl) 
    {
        title = ttl;
        activity = act;
    }
    
    /**
     * Progress can report 100 more than once. The webDialogShown flag makes the dialog show only once
     * while it stays true.
     */
    public void onProgressChanged(WebView view, int progress) 
    {
        if(progress == 100 && !activity.webDialogShown)    
        {
            activity.webDialogShown = true;
            
            MainBackup.progressDialog.dismiss();
        	activity.webDialogBuilder.setTitle(title);
            activity.webDialogBuilder.show();
        }
    }
}
