/*
 * Makes the Back key step back in MyToolbox.webView while the view has history. Otherwise it
 * returns false, and Back reaches the dialog's default handling.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.valratro.android.MyToolbox.MyToolbox;

class WebDialogBackKeyListener implements DialogInterface.OnKeyListener {
	final WebDialogRunnable owner;
	
	WebDialogBackKeyListener(WebDialogRunnable runnable) {
		owner = runnable;
	}

	public boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		boolean handled = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN))  {
        	// A null webView, or one with no history, leaves the key unhandled.
        	if (MyToolbox.webView != null) {
        		if (MyToolbox.webView.canGoBack()) {
        			MyToolbox.webView.goBack();					
        			handled = true;
        		}
        	}
        }

		return handled;
	}

}
