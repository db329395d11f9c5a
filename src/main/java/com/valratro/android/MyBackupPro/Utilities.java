package com.valratro.android.MyBackupPro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.valratro.android.MyBackupRoot.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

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
import unnamed.WakeLocks;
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
	// Progress of the running unzip, in percent.
	public int unzipProgress;

	/** Opens or creates the SQLite file at path; null when it can't be opened. */
	public static SQLiteDatabase openDatabase(Context ctx, String path) {
		try {
			return SQLiteDatabase.openOrCreateDatabase(path, null);
		} catch (Exception e) {
			AppLog.logException(e, "openDatabase");
			return null;
		}
	}

	public static boolean tableExists(SQLiteDatabase db, String table) {
		return DatabaseUtils.longForQuery(db, "select count(*) from sqlite_master where type='table' and name=?",
				new String[] { table }) > 0;
	}

	/** Deletes a file or a folder with all it holds. */
	public static void deleteDirectory(String path) {
		File file = new File(path);
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				deleteDirectory(child.getPath());
		file.delete();
	}

	public static void deleteFile(String path) {
		new File(path).delete();
	}

	/** Makes the folder, empty. */
	public void prepareFolder(String path) {
		deleteDirectory(path);
		new File(path).mkdirs();
	}

	public void copyFile(String src, String dst) throws IOException {
		copyBackup(src, dst, "R", null);
	}

	/**
	 * Copies a set's file, showing the progress in percent; direction "R" restore, "B" backup.
	 * Returns the bytes copied, -1 when the file can't be read or written.
	 */
	public long copyBackup(String src, String dst, String direction, ProgressDialog dialog) {
		File from = new File(src);
		long total = from.length();
		long copied = 0;
		try {
			new File(dst).getParentFile().mkdirs();
			InputStream in = new FileInputStream(from);
			OutputStream out = new FileOutputStream(dst);
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
					copied += n;
					updateProgress(dialog, "", 100, (int) (copied * 100 / Math.max(total, 1)), activity);
				}
			} finally {
				in.close();
				out.close();
			}
			return copied;
		} catch (IOException e) {
			AppLog.logException(e, "copyBackup");
			return -1;
		}
	}

	/**
	 * The set database inside an apps & media set folder (the file ending in dbExtension, named
	 * after the device that made it), or "" when there is none.
	 */
	public String findBackupFolder(String setFolder) {
		String[] names = new File(setFolder).list();
		if (names != null)
			for (String name : names)
				if (name.endsWith(MainBackup.dbExtension)) {
					MainBackup.dbName = name.substring(0, name.length() - MainBackup.dbExtension.length());
					return name;
				}
		return "";
	}

	/** Extracts the archive into destFolder; a damaged archive throws a ZipException. */
	public void unzip(String zipPath, String destFolder, ProgressDialog dialog) throws IOException {
		ZipFile zip = new ZipFile(zipPath);
		try {
			int count = 0;
			for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				File file = new File(destFolder, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					file.getParentFile().mkdirs();
					InputStream in = zip.getInputStream(entry);
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buffer = new byte[8192];
						for (int n; (n = in.read(buffer)) > 0;)
							out.write(buffer, 0, n);
					} finally {
						in.close();
						out.close();
					}
				}
				unzipProgress = ++count * 100 / zip.size();
				updateProgress(dialog, "", 100, unzipProgress, activity);
			}
		} finally {
			zip.close();
		}
	}

	/**
	 * Finds the set database in the work folder (dbName) and reads what its meta table tells of
	 * the backup into MainBackup.
	 */
	public void prepareRestore(Context ctx) {
		String[] names = new File(MainBackup.tempFolder).list();
		if (names != null)
			for (String name : names)
				if (name.endsWith(MainBackup.dbExtension))
					MainBackup.dbName = name.substring(0, name.length() - MainBackup.dbExtension.length());
		SQLiteDatabase db = openDatabase(ctx, MainBackup.tempFolder + MainBackup.dbName + MainBackup.dbExtension);
		if (db == null)
			return;
		try {
			MainBackup.backupVersion = readMeta(db, 0);
			MainBackup.backupSdkVersion = readMeta(db, 1);
			MainBackup.backupAppVersion = readMeta(db, 2);
			MainBackup.backupVendor = readMeta(db, 3);
			MainBackup.backupFormatVersion = readMeta(db, 4);
			MainBackup.backupHtcSenseType = readMeta(db, 5);
			MainBackup.backupSense40 = readMeta(db, 6);
			MainBackup.backupExtendedCalendar = readMeta(db, 7);
			MainBackup.contactCardInBackup = readMeta(db, 8);
		} finally {
			db.close();
		}
	}

	/** Value n of the set's meta table (_id, value); 0 when the set has none. */
	static int readMeta(SQLiteDatabase db, int n) {
		try {
			return (int) DatabaseUtils.longForQuery(db, "select value from meta where _id=?", new String[] { String.valueOf(n) });
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Shows the message for a failed fetch of a set (code 1 or below) and ends its progress and
	 * locks; codes above 1 (bytes fetched) pass.
	 */
	public void reportResult(Context ctx, long code) {
		if (code > 1)
			return;
		if (MainBackup.progressDialog != null)
			MainBackup.progressDialog.dismiss();
		WifiLock.release();
		WakeLocks.releaseSecondaryWakeLock(ctx);
		showMessage(ctx, ctx.getString(R.string.Error), ctx.getString(code == -6 ? R.string.MetaDataNotFound : R.string.ErrorGettingSet));
	}

	/** {model, device id}. */
	public String[] getDeviceInfo(Context ctx) {
		return new String[] { Build.MODEL, MainBackup.deviceId };
	}

	public static boolean hasRoot() {
		return MainBackup.useRoot && MainBackup.rootAvailable;
	}

	public String readTextFile(String path) throws IOException {
		return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
	}

	/** A media path of the set's device moved under this device's storage root. */
	public static String convertPath(String path, int kind) {
		return path.replaceFirst("^(/mnt/sdcard|/sdcard|/storage/sdcard0|/storage/emulated/0|/storage/emulated/legacy)(?=/)",
				Matcher.quoteReplacement(MainBackup.basePath));
	}

	/** A string as an SQL literal in single quotes. */
	public String quoteString(String value) {
		return DatabaseUtils.sqlEscapeString(value == null ? "" : value);
	}

	/** The applications installed on this device. */
	public static List loadAppList(Context ctx) {
		return ctx.getPackageManager().getInstalledApplications(0);
	}

	// ---- toolbox (issue 9) ----
}
