/*
 * Waits for the web page to finish loading. It then dismisses the loading spinner and shows the
 * dialog built by WebDialogRunnable under the given title.
 */
package unnamed;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.valratro.android.MyToolbox.MyToolbox;

public class LoadingChromeClient extends WebChromeClient {
	
	String title = "";
	
	public LoadingChromeClient(String p_title) {
		title = p_title;
	}
	
    public void onProgressChanged(WebView view, int progress) {

        // MyToolbox.loading works as a once-only latch. WebDialogRunnable resets it to false, and
        // any 100% reports after the first one are ignored.
        if (progress == 100 && !MyToolbox.loading) {
            MyToolbox.loading = true;
        		MyToolbox.progressDialog.dismiss();
            MyToolbox.dialog_builder.setTitle(title);
    		MyToolbox.dialog_builder.show();
        }
     }

}
