/*
 * Runs the toolbox screen: onCreate reads the launch extras, the server setting and the device
 * facts into statics, resets the licence state, asks for the EULA while it is unaccepted, then
 * shows a progress dialog and starts the list loader and the background check. The statics are
 * shared with ActivationHelper, AppListAdapter and the other helpers, so only one live screen is
 * expected. The button goes through checkAccessAllowed, then a confirm dialog, then KillAppsThread
 * under a horizontal progress bar. onDismissed reloads the list.
 */
package com.valratro.android.MyToolbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.valratro.android.MyBackupRoot.R;

import unnamed.AcceptEulaClickListener;
import unnamed.ActivationHelper;
import unnamed.ToolboxAppListLoader;
import unnamed.DismissCallback;
import unnamed.FinishOnCancelListener;
import unnamed.FinishOnClickListener;
import unnamed.KillAppsThread;
import unnamed.Logger;

/**
 * The toolbox screen: the installed apps in two groups (non-system, system); the checked ones
 * can be closed with root. The helpers in ActivationHelper work on the statics below.
 */
public class MyToolbox extends Activity implements View.OnClickListener,
		DialogInterface.OnClickListener, DismissCallback {

	public static MyToolbox instance;
	// The list's apps: userApps the non-system group, systemApps the system group.
	public static AppItem[] userApps = new AppItem[0];
	public static AppItem[] systemApps = new AppItem[0];
	public static ProgressDialog progressDialog;

	// The toolbox's server: "https:" + serverAddress ("//host:port", the setting
	// toolboxServerAddress) + "/" + toolName + "/<Page>.aspx".
	public static String serverAddress;
	public static String toolName = "MyToolbox";
	public static String packageName = "com.valratro.android.MyToolbox";
	public static String secretKey = "MyToolboxKey";
	// 0: market build (upgrade through the market, no order number).
	public static int launchMode = 0;
	public static String platformType;
	public static String deviceId;
	public static String deviceModel;
	public static int sdkVersion;

	// Licence and version state (see ActivationHelper.checkLicenseState and checkAccessAllowed):
	// activeTab 1 = activated; viewMode = the server's verdict (-1 none yet); selectedTab 1 = an
	// upgrade is required; updating = the server could not be reached; lastResult 1 = show the
	// notes in pendingMessage; firstRun = the licence is valid; installed = the toolbox may run.
	public static int activeTab;
	public static int viewMode;
	public static int selectedTab;
	public static boolean updating;
	public static int lastResult;
	public static String pendingMessage;
	public static int pageCount;
	public static boolean firstRun;
	public static boolean installed;

	public static WebView webView;
	public static AlertDialog.Builder dialog_builder;
	public static boolean loading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mytoolbox);
		// Both statics point at this activity before any ActivationHelper call that follows.
		instance = this;
		ActivationHelper.toolbox = this;
		new Logger(this);

		Intent intent = getIntent();
		// A launch without these extras leaves installed and firstRun false.
		installed = intent.getBooleanExtra("isInstalled", false);
		firstRun = intent.getBooleanExtra("Active", false);

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Without a stored setting, the default address given here is used.
		serverAddress = sp.getString("toolboxServerAddress", "//localhost:8443");
		deviceId = ActivationHelper.getDeviceId2();
		deviceModel = Build.MODEL;
		sdkVersion = Build.VERSION.SDK_INT;
		platformType = ActivationHelper.getVersionName();

		// A failing settings table is only logged, so onCreate goes on and still reads the
		// activation state.
		try {
			ActivationHelper.initSettingsTable();
		} catch (Exception e) {
			Logger.logException(e);
		}
		activeTab = ActivationHelper.isSettingActivated("mytoolbox.db");
		// Each onCreate starts with no server verdict, no upgrade demand and no pending notes,
		// even when the statics survived an earlier screen.
		viewMode = -1;
		selectedTab = 0;
		updating = false;
		lastResult = 0;
		pendingMessage = "";
		pageCount = 0;

		findViewById(R.id.killApps).setOnClickListener(this);

		// The list load below starts whether or not this dialog has been answered yet.
		if (!sp.getBoolean("acceptEULA", false)) {
			new AlertDialog.Builder(this).setTitle(getString(R.string.Eula))
					.setMessage(getString(R.string.EulaText))
					.setPositiveButton(getString(R.string.Yes), new AcceptEulaClickListener(this))
					.setNegativeButton(getString(R.string.No), new FinishOnClickListener(this))
					.setOnCancelListener(new FinishOnCancelListener(this)).show();
		}

		// Kept in the static field; onDismissed later puts a fresh dialog there for the reload.
		progressDialog = ProgressDialog.show(this, getString(R.string.PleaseWait),
				getString(R.string.GettingApps), true);
		new ToolboxAppListLoader(this).start();
		ActivationHelper.startBackgroundCheck();
	}

	/** True when an app of either group is checked. */
	public static boolean hasSelectedApps() {
		// Any checked app in either group gives a non-empty name list, so this returns true.
		return !ActivationHelper.getCheckedAppNames().equals("");
	}

	/** The button: behind the licence, upgrade and activation checks, asks to close the checked apps. */
	public void onClick(View v) {
		// When the checks refuse, nothing is shown here.
		if (ActivationHelper.checkAccessAllowed()) {
			// The checked names follow the question, so the user sees exactly which apps will be
			// closed.
			new AlertDialog.Builder(this).setTitle(getString(R.string.KillApps))
					.setMessage(getString(R.string.KillAppsQuestion) + "\n\n"
							+ ActivationHelper.getCheckedAppNames())
					.setPositiveButton(getString(R.string.Yes), this)
					.setNegativeButton(getString(R.string.No), null).show();
		}
	}

	/** Yes: closes the checked apps on a worker thread under a progress bar. */
	public void onClick(DialogInterface dialog, int which) {
		ProgressDialog pd = new ProgressDialog(this);
		pd.setTitle(getString(R.string.PleaseWait));
		pd.setMessage(getString(R.string.KillingApps));
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Not cancellable, so the bar stays up until the worker ends it.
		pd.setCancelable(false);
		pd.show();
		new KillAppsThread(pd).start();
	}

	/** After the result: the list is read again, with nothing checked. */
	public void onDismissed() {
		// Same steps as at the end of onCreate, so the list and its ticks are built anew.
		progressDialog = ProgressDialog.show(this, getString(R.string.PleaseWait),
				getString(R.string.GettingApps), true);
		new ToolboxAppListLoader(this).start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only one item with id 1 exists, which is why onOptionsItemSelected does not check the
		// id.
		menu.add(0, 1, 0, getString(R.string.Options));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		startActivity(new Intent(this, Options.class));
		return true;
	}
}
