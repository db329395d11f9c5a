package com.valratro.android.MyBackupPro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.valratro.android.MyBackupRoot.R;

import unnamed.AppsDialogOpener;
import unnamed.BackupButtonFocusListener;
import unnamed.BackupButtonTouchListener;
import unnamed.CheckVersionThread;
import unnamed.EulaAcceptListener;
import unnamed.ExitClickListener2;
import unnamed.MyToolboxFocusListener;
import unnamed.MyToolboxTouchListener;
import unnamed.ManageButtonFocusListener;
import unnamed.ManageClickListener;
import unnamed.ManageButtonTouchListener;
import unnamed.RestoreButtonFocusListener;
import unnamed.RestoreButtonTouchListener;
import unnamed.RestoreClickListener;
import unnamed.ScheduleButtonFocusListener;
import unnamed.ScheduleButtonTouchListener;
import unnamed.ViewButtonFocusListener;
import unnamed.ViewButtonTouchListener;
import unnamed.WatchdogThread;

/**
 * The main screen: six image buttons over the MainBackup controller. The start-up runs behind the
 * EULA: licence check, then the version check with its watchdog.
 */
public class MyBackup extends Activity {

	public static MyBackup instance;
	// The Activity itself: progress dialogs are shown on it.
	public static Context appContext;
	// Salt of the licensing library's obfuscator.
	public static final byte[] dataBytes = new byte[] { -46, 65, 30, -128, -103, -57, 74, -64, 51, 88,
			-95, -45, 77, -117, -36, -113, -11, 32, -64, 89 };

	public MainBackup mainBackup;
	public Handler handler;
	ProgressDialog startupProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		appContext = this;
		handler = new Handler();
		mainBackup = new MainBackup(this, this, Integer.valueOf(-1));

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		ImageButton button = addButton(layout, R.drawable.btnbackup);
		button.setOnFocusChangeListener(new BackupButtonFocusListener(this, button));
		button.setOnTouchListener(new BackupButtonTouchListener(this, button));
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
		button.setOnClickListener(new AppsDialogOpener(mainBackup));
		button = addButton(layout, R.drawable.btnschedule);
		button.setOnFocusChangeListener(new ScheduleButtonFocusListener(this, button));
		button.setOnTouchListener(new ScheduleButtonTouchListener(this, button));
		button = addButton(layout, R.drawable.btnmytoolbox);
		button.setOnFocusChangeListener(new MyToolboxFocusListener(this, button));
		button.setOnTouchListener(new MyToolboxTouchListener(this, button));
		setContentView(layout);

		if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("acceptEULA", false)) {
			new AlertDialog.Builder(this).setCancelable(false)
					.setTitle(getString(R.string.Eula))
					.setMessage(getString(R.string.EulaText))
					.setPositiveButton(getString(R.string.Yes), new EulaAcceptListener(this))
					.setNegativeButton(getString(R.string.No), new ExitClickListener2(this))
					.show();
		} else {
			showStartupMessage();
		}
	}

	/** Adds a main-screen button under the ones before it. */
	ImageButton addButton(LinearLayout layout, int drawable) {
		ImageButton button = new ImageButton(this);
		button.setBackgroundResource(drawable);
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
		startupProgress = ProgressDialog.show(this, getString(R.string.PleaseWait),
				getString(R.string.Loading), true, false);
		Utilities.setCheckRunning(mainBackup.utilities, true);
		CheckVersionThread ct = new CheckVersionThread(mainBackup.utilities, this);
		ct.start();
		new WatchdogThread(mainBackup.utilities, this, ct).start();
	}

	public void hideProgress() {
		if (startupProgress != null && startupProgress.isShowing())
			startupProgress.dismiss();
	}
}
