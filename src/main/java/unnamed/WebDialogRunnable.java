/*
 * Builds a dialog holding a WebView that starts loading the url, but does not show it. The builder
 * and the view are stored in MyToolbox. This lets LoadingChromeClient show the dialog under the
 * given title once loading reaches 100, and lets WebDialogBackKeyListener step back through pages.
 */
package unnamed;

import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.valratro.android.MyBackupRoot.R;
import com.valratro.android.MyToolbox.MyToolbox;

final class WebDialogRunnable implements Runnable {
	final String title;
	final String url;
	
	WebDialogRunnable(String p_title, String p_url) {
		title = p_title;
		url = p_url;
	}
	
	public void run() {
		LinearLayout layout = new LinearLayout(ActivationHelper.toolbox);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		MyToolbox.webView = new WebView(ActivationHelper.toolbox);
		MyToolbox.webView.setWebChromeClient(new LoadingChromeClient(title));
		MyToolbox.webView.loadUrl(url);

		layout.addView(MyToolbox.webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
		
		// The builder lives in MyToolbox because LoadingChromeClient, not this runnable, later
		// sets the real title and calls show() on it.
		MyToolbox.dialog_builder = new AlertDialog.Builder(ActivationHelper.toolbox);
		
		MyToolbox.dialog_builder.setView(layout);
		MyToolbox.dialog_builder.setTitle(ActivationHelper.toolbox.getString(R.string.Loading));
		MyToolbox.dialog_builder.setOnKeyListener(new WebDialogBackKeyListener(this));
		MyToolbox.dialog_builder.setPositiveButton(ActivationHelper.toolbox.getString(R.string.OK),
				new WebDialogDismissListener(this));
		MyToolbox.dialog_builder.create();
		// Resetting the latch last means the next 100% progress report shows this newly built
		// dialog.
		MyToolbox.loading = false;
	}
}
