/*
 * Builds the main screen in code as a column of six image buttons, each with its own focus, touch
 * and click listeners over a single MainBackup controller. The activity also exposes itself
 * statically for helpers that need it. While "acceptEULA" is not stored, the EULA dialog comes
 * first and its listeners take over; otherwise showStartupMessage runs the licence callback and
 * the version check with its watchdog straight away. The options menu leads to settings, online
 * space, password, activation, purchase and integration, and onActivityResult steps through
 * restored APKs one at a time.
 */
package com.valratro.android.MyBackupPro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.valratro.android.MyBackupRoot.R;

import unnamed.AppBackupManager;
import unnamed.AppCatalog;
import unnamed.ViewClickListener;
import unnamed.BackupButtonFocusListener;
import unnamed.BackupButtonListener;
import unnamed.BackupButtonTouchListener;
import unnamed.CheckVersionThread;
import unnamed.ConstantProvider;
import unnamed.EmptyMessageRunnable;
import unnamed.EulaAcceptListener;
import unnamed.EulaDeclineListener;
import unnamed.IntegrationDialogListener;
import unnamed.MyToolboxClickListener;
import unnamed.MyToolboxFocusListener;
import unnamed.MyToolboxTouchListener;
import unnamed.ManageButtonFocusListener;
import unnamed.ManageClickListener;
import unnamed.ManageButtonTouchListener;
import unnamed.RestoreButtonFocusListener;
import unnamed.RestoreButtonTouchListener;
import unnamed.RestoreClickListener;
import unnamed.ScheduleButtonFocusListener;
import unnamed.ScheduleButtonListener;
import unnamed.ScheduleButtonTouchListener;
import unnamed.UsedSpaceThread;
import unnamed.ViewButtonFocusListener;
import unnamed.ViewButtonTouchListener;
import unnamed.WatchdogThread;

/**
 * The main screen: six image buttons over the MainBackup controller. The start-up runs behind the
 * EULA: licence check, then the version check with its watchdog.
 */
public class MyBackup extends Activity {

	/**
	 * Set in onCreate. copyStream and zipFiles read it to post progress, so it points to the
	 * latest main screen.
	 */
	public static MyBackup instance;
	// The Activity itself: progress dialogs are shown on it.
	public static Context appContext;
	// Salt of the licensing library's obfuscator.
	public static final byte[] dataBytes = new byte[] { -46, 65, 30, -128, -103, -57, 74, -64, 51, 88,
			-95, -45, 77, -117, -36, -113, -11, 32, -64, 89 };

	/**
	 * Menu ids start at Menu.FIRST and must stay distinct, since onOptionsItemSelected switches on
	 * them.
	 */
	static final int MENU_SETTINGS = Menu.FIRST;
	static final int MENU_SPACE = Menu.FIRST + 1;
	static final int MENU_PASSWORD = Menu.FIRST + 2;
	static final int MENU_ACTIVATE = Menu.FIRST + 3;
	static final int MENU_BUY_PRO = Menu.FIRST + 4;
	static final int MENU_INTEGRATION = Menu.FIRST + 5;

	public MainBackup mainBackup;
	/**
	 * Made in onCreate on the UI thread, so it posts to that thread.
	 */
	public Handler handler;
	/**
	 * Null until showStartupMessage runs; hideProgress checks for that.
	 */
	ProgressDialog startupProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before anything else, so helpers that reach the activity statically find this one.
		instance = this;
		appContext = this;
		handler = new Handler();
		// The schedule id -1 means no schedule: this is the main screen's own controller.
		mainBackup = new MainBackup(this, this, Integer.valueOf(-1));

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Buttons stack top to bottom in the order addButton is called.
		ImageButton button = addButton(layout, R.drawable.btnbackup);
		button.setOnFocusChangeListener(new BackupButtonFocusListener(this, button));
		button.setOnTouchListener(new BackupButtonTouchListener(this, button));
		button.setOnClickListener(new BackupButtonListener(mainBackup));
		button = addButton(layout, R.drawable.btnrestore);
		button.setOnFocusChangeListener(new RestoreButtonFocusListener(this, button));
		button.setOnTouchListener(new RestoreButtonTouchListener(this, button));
		button.setOnClickListener(new RestoreClickListener(mainBackup));
		button = addButton(layout, R.drawable.btnmanage);
		button.setOnFocusChangeListener(new ManageButtonFocusListener(this, button));
		button.setOnTouchListener(new ManageButtonTouchListener(this, button));
		button.setOnClickListener(new ManageClickListener(mainBackup));
		button = addButton(layout, R.drawable.btnview);
		button.setOnFocusChangeListener(new ViewButtonFocusListener(this, button));
		button.setOnTouchListener(new ViewButtonTouchListener(this, button));
		button.setOnClickListener(new ViewClickListener(mainBackup));
		button = addButton(layout, R.drawable.btnschedule);
		button.setOnFocusChangeListener(new ScheduleButtonFocusListener(this, button));
		button.setOnTouchListener(new ScheduleButtonTouchListener(this, button));
		button.setOnClickListener(new ScheduleButtonListener(mainBackup));
		button = addButton(layout, R.drawable.btnmytoolbox);
		button.setOnFocusChangeListener(new MyToolboxFocusListener(this, button));
		button.setOnTouchListener(new MyToolboxTouchListener(this, button));
		button.setOnClickListener(new MyToolboxClickListener(this));
		setContentView(layout);

		// A fresh install has no "acceptEULA", so the false default shows the dialog. It can't be
		// cancelled, so only Yes or No closes it.
		if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("acceptEULA", false)) {
			new AlertDialog.Builder(this).setCancelable(false)
					.setTitle(getString(R.string.Eula))
					.setMessage(getString(R.string.EulaText))
					.setPositiveButton(getString(R.string.Yes), new EulaAcceptListener(this))
					.setNegativeButton(getString(R.string.No), new EulaDeclineListener(this))
					.show();
		} else {
			showStartupMessage();
		}
	}

	/** Adds a main-screen button under the ones before it. */
	ImageButton addButton(LinearLayout layout, int drawable) {
		ImageButton button = new ImageButton(this);
		button.setBackgroundResource(drawable);
		// The width fills the column and the height wraps the drawable.
		layout.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return button;
	}

	/**
	 * Runs the start-up once the EULA is accepted: the licence check, then the version check under
	 * its watchdog while a progress dialog shows.
	 */
	public void showStartupMessage() {
		new LicenseCallback(this, mainBackup, mainBackup.utilities);
		// Indeterminate and not cancelable, so it stays up until it is dismissed, for example by
		// hideProgress.
		startupProgress = ProgressDialog.show(this, getString(R.string.PleaseWait),
				getString(R.string.Loading), true, false);
		// The flag is set before either thread starts, so both threads see it set from their first
		// step.
		Utilities.setCheckRunning(mainBackup.utilities, true);
		CheckVersionThread ct = new CheckVersionThread(mainBackup.utilities, this);
		ct.start();
		new WatchdogThread(mainBackup.utilities, this, ct).start();
	}

	/** The main screen's menu: settings, and the account and store jobs. */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Items appear in this order; all share group 0 and order 0.
		menu.add(0, MENU_SETTINGS, 0, getString(R.string.Settings));
		menu.add(0, MENU_SPACE, 0, getString(R.string.Space));
		menu.add(0, MENU_PASSWORD, 0, getString(R.string.PWChange));
		menu.add(0, MENU_ACTIVATE, 0, getString(R.string.Activate));
		menu.add(0, MENU_BUY_PRO, 0, getString(R.string.BuyPro));
		menu.add(0, MENU_INTEGRATION, 0, getString(R.string.IntegrationWithMBP));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_SETTINGS:
			startActivity(new Intent(this, Options.class));
			return true;
		case MENU_SPACE:
			// The dialog is shown here, on the UI thread, and then handed to the worker thread.
			new UsedSpaceThread(this, ProgressDialog.show(this, getString(R.string.PleaseWait),
					getString(R.string.ContactingServer), true)).start();
			return true;
		case MENU_PASSWORD:
			// With all five values empty, the form opens with no message and blank fields.
			mainBackup.utilities.showChangePasswordDialog("", "", "", "", "");
			return true;
		case MENU_ACTIVATE:
			// run() is called directly on the UI thread; nothing is posted and no thread is
			// started.
			new EmptyMessageRunnable(mainBackup.utilities).run();
			return true;
		case MENU_BUY_PRO:
			mainBackup.utilities.showPurchaseDialog(getString(R.string.BuyPro), getString(R.string.ProHasMoreSpace));
			return true;
		case MENU_INTEGRATION:
			AppCatalog catalog = new AppCatalog();
			// Stored on mainBackup before the dialog shows, so the list is in place when an item
			// is picked.
			mainBackup.integrationApps = catalog.getApps();
			new AlertDialog.Builder(this).setTitle(getString(R.string.IntegrationWithMBP))
					.setItems(catalog.getAppNames(), new IntegrationDialogListener(this)).show();
			return true;
		}
		// Any other id goes back to the platform unhandled.
		return false;
	}

	/** The package installer is done with one restored APK: on to the next checked one. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is not checked. Whenever the installer screen returns, the APK after
		// appBeingRestored is tried next.
		if (requestCode == ConstantProvider.SCREEN_RESTORE.intValue())
			AppBackupManager.installNextApk(this, this, MainBackup.appBeingRestored + 1);
	}

	public void hideProgress() {
		// Copes with a start-up that never showed the dialog and with a dialog that is already
		// dismissed.
		if (startupProgress != null && startupProgress.isShowing())
			startupProgress.dismiss();
	}
}
