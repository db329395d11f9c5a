package com.valratro.android.MyBackupPro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.valratro.android.MyBackupRoot.R;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import unnamed.AppLog;
import unnamed.ChangePasswordDialogTask;
import unnamed.LicenseInvalidNotifier;
import unnamed.RetryHandler;
import unnamed.RootChecker;
import unnamed.RootPromptRunnable;
import unnamed.ShowUpgradeNotesRunnable;
import unnamed.UpgradeClickListener;
import unnamed.WebDialogTask;

/**
 * Helpers of the backup screens: preferences, dialogs, the start-up check and the network.
 */
public class Utilities {

	public Context context;
	public MyBackup activity;
	public MainBackup mainBackup;
	public String productName = "MyBackup";
	public int versionDifference;
	private volatile boolean checkRunning;

	public Utilities(Context context) {
		this.context = context;
	}

	/** True when this run already holds a valid licence, so the check is not made again. */
	public static boolean isLicensed(MyBackup backup) {
		return backup.mainBackup.licenseValid;
	}

	public void unlockFeatures() {
		MainBackup.onlineAppBackup = 1;
	}

	public static void savePreference(Context context, String key, Object value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		if (value instanceof Boolean)
			editor.putBoolean(key, ((Boolean) value).booleanValue());
		else
			editor.putString(key, String.valueOf(value));
		editor.commit();
	}

	public static int getInstalledVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** GETs a page and returns its body, or "" when it can't be had. */
	public String fetchUrl(String url, int timeoutMs) {
		try {
			DefaultHttpClient client = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(client.getParams(), timeoutMs);
			HttpConnectionParams.setSoTimeout(client.getParams(), timeoutMs);
			client.setHttpRequestRetryHandler(new RetryHandler(2, false));
			HttpResponse response = client.execute(new HttpGet(url));
			return EntityUtils.toString(response.getEntity()).trim();
		} catch (Exception e) {
			AppLog.logException(e, "fetchUrl");
			return "";
		}
	}

	/**
	 * Reads the version page: "latest,minimum,showNotes#%notes". Returns {latest, minimum}, -1
	 * when the page could not be read.
	 */
	public int[] fetchCurrentVersion(String product, String url) {
		int[] version = new int[] { -1, -1 };
		String reply = fetchUrl(url, 8000);
		if (reply.equals(""))
			return version;
		String[] parts = reply.split("#%", 2);
		String[] values = parts[0].split(",");
		version[0] = Integer.parseInt(values[0].trim());
		version[1] = Integer.parseInt(values[1].trim());
		if (values.length > 2)
			mainBackup.showReleaseNotes = Integer.parseInt(values[2].trim());
		if (parts.length > 1)
			mainBackup.releaseNotes = parts[1];
		return version;
	}

	/** The account's part of a server query. */
	public String getAuthQuery() {
		return "u=" + MainBackup.deviceId + "&pin=" + MainBackup.pin + "&pw=" + MainBackup.password;
	}

	public String getUpgradeQuery() {
		return getVersionQuery();
	}

	/** Opens the page in the web dialog once it has loaded. */
	public void requestUpgrade(String title, String url) {
		activity.runOnUiThread(new WebDialogTask(this, title, url));
	}

	/** Characters the server's query can't carry. */
	public static boolean isInvalidPassword(String password) {
		return password.matches(".*[\\s&#%?=+/].*");
	}

	public static String getDeviceId(Context context) {
		String deviceId = null;
		try {
			deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			AppLog.logException(e, "getDeviceId");
		}
		return deviceId == null ? "000000000000000" : deviceId;
	}

	public String getVersionQuery() {
		return "u=" + MainBackup.deviceId + "&ty=" + MainBackup.edition + "&v="
				+ getInstalledVersionCode(context) + "&md=" + android.os.Build.MODEL;
	}

	public static String[] getSqlVersion() {
		SQLiteDatabase db = SQLiteDatabase.create(null);
		try {
			return new String[] { DatabaseUtils.stringForQuery(db, "select sqlite_version()", null) };
		} finally {
			db.close();
		}
	}

	public static boolean isCheckRunning(Utilities u) {
		return u.checkRunning;
	}

	public static void setCheckRunning(Utilities u, boolean running) {
		u.checkRunning = running;
	}

	public static void onCheckFinished(Utilities u) {
		AppLog.logDebug("version check finished");
	}

	public void prepareEdition1() {
	}

	public void prepareEdition3() {
	}

	/** Finds out whether su works, and asks once whether to use it. */
	public void runStartupTasks(Context ctx) {
		MainBackup.rootAvailable = new RootChecker().isRooted();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		if (MainBackup.rootAvailable && !sp.contains("useRoot") && activity != null)
			activity.runOnUiThread(new RootPromptRunnable(this));
	}

	public void loadStartupData() {
	}

	public void applyStartupData() {
	}

	public void openLocation(String path, String a, String b) {
	}

	public void showUpgradeNotes(Context ctx) {
		if (activity != null)
			activity.runOnUiThread(new ShowUpgradeNotesRunnable(this, ctx));
	}

	public boolean isAutoBackupDone() {
		return true;
	}

	public void runAutoBackup() {
	}

	public static void startDatabaseBackup(Utilities u, String db, int a, int b, String c) {
	}

	/** Asks for a new online password and e-mail; the form is built on the UI thread. */
	public void showChangePasswordDialog(String message, String password, String confirmPassword,
			String email, String confirmEmail) {
		activity.runOnUiThread(new ChangePasswordDialogTask(this, password, confirmPassword, email,
				confirmEmail, message));
	}

	public void showUpgradeDialog(String title, String msg) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(context.getString(R.string.Upgrade), new UpgradeClickListener(this))
				.setNegativeButton(context.getString(R.string.Cancel), null).show();
	}

	/** The main actions wait for a valid licence. */
	public boolean isReady() {
		if (!mainBackup.licenseValid) {
			activity.runOnUiThread(new LicenseInvalidNotifier(activity));
			return false;
		}
		return true;
	}

	public boolean checkReady() {
		return isReady();
	}

	/** Shows a message; worker threads may call it, the dialog is built on the UI thread. */
	public static void showAlert(final Context ctx, final String title, final String msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg)
						.setPositiveButton(ctx.getString(R.string.OK), null).show();
			}
		});
	}

	public static void showMessage(Context ctx, String title, String msg) {
		showAlert(ctx, title, msg);
	}

	public static void showNotes(Context ctx, String title, String notes) {
		showAlert(ctx, title, notes);
	}

	public static void showEdition1Notes(Context ctx, String title, String notes) {
		showAlert(ctx, title, notes);
	}

	// ---- network, account, settings, logs, store (issues 3, 10) ----

	// ---- backup of data and of applications & media, schedules (issues 4, 5, 8) ----

	// ---- restore, manage, view (issues 6, 7) ----

	// ---- toolbox (issue 9) ----

	public static boolean isPackageInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
