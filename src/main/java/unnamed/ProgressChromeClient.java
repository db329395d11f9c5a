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
     * Progress can report 100 more than once. The pageLoaded flag makes the dialog show only once
     * while it stays true.
     */
    public void onProgressChanged(WebView view, int progress) 
    {
        if(progress == 100 && !activity.pageLoaded)    
        {
            activity.pageLoaded = true;
            
            MainBackup.progressDialog.dismiss();
        	activity.webDialog.setTitle(title);
            activity.webDialog.show();
        }
    }
}
