/*
 * Opens a full-screen WebView built in code, with no layout resource, and loads the address passed
 * in the FILE_NAME extra.
 */
package com.valratro.android.MyBackupPro;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the page named by the extra FILE_NAME (a content:// address that MyBackupContent serves),
 * so the links between the exported pages work.
 */
public class BrowserIntent extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("FILE_NAME"));
	}
}
