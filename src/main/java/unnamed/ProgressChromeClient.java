package unnamed;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.valratro.android.MyBackupPro.MainBackup;

public class ProgressChromeClient extends WebChromeClient 
{
    String title = "";
    MainBackup mainBackup;

    public ProgressChromeClient(MainBackup mainBackup, String ttl) 
    {
        title = ttl;
        this.mainBackup = mainBackup;
    }
    
    /**
     * Progress can report 100 more than once. The webDialogShown flag makes the dialog show only once
     * while it stays true.
     */
    public void onProgressChanged(WebView view, int progress) 
    {
        if(progress == 100 && !mainBackup.webDialogShown)    
        {
            mainBackup.webDialogShown = true;
            
            MainBackup.progressDialog.dismiss();
        	mainBackup.webDialogBuilder.setTitle(title);
            mainBackup.webDialogBuilder.show();
        }
    }
}
