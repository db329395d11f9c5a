/*
 * Gathers the helpers shared by the backup screens, threads and schedules: preference access,
 * dialogs posted to the UI thread, HTTP calls to the vendor's server, file copy and zip work with
 * progress, the SQLite set and schedule databases, root shell commands and device facts. An
 * instance is bound to one MainBackup and its activity, and several methods dereference these, so
 * they need both set. The static helpers read MainBackup's static folders and ids. Each network
 * call builds a fresh client, and most turn failures into "", -1 or a default array rather than
 * throwing.
 */
package com.valratro.android.MyBackupPro;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.BatteryManager;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valratro.android.MyBackupRoot.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Hashtable;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import unnamed.ActivationClickListener;
import unnamed.ActivationHelper;
import unnamed.AppLog;
import unnamed.CommandResult;
import unnamed.NetworkType;
import unnamed.ShowMessageDialogRunnable;
import unnamed.UpdateProgressRunnable;
import unnamed.BuyProDialogTask;
import unnamed.CancellableMultipartEntity;
import unnamed.ChangePasswordDialogTask;
import unnamed.LicenseInvalidNotifier;
import unnamed.MarketClickListener;
import unnamed.ModeConstants2;
import unnamed.ProgressTracker;
import unnamed.RetryHandler;
import unnamed.RootChecker;
import unnamed.RootPromptRunnable;
import unnamed.ShareTextListener;
import unnamed.ShowBuyProDialogRunnable;
import unnamed.ShowTextDialogTask;
import unnamed.ShowUpgradeNotesRunnable;
import unnamed.VerifyingSslSocketFactory;
import unnamed.UpgradeClickListener;
import unnamed.WakeLocks;
import unnamed.WebDialogTask;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Helpers of the backup screens: preferences, dialogs, the start-up check and the network.
 */
public class Utilities {

	public Context context;
	public MyBackup activity;
	public MainBackup mainBackup;
	public String productName = "MyBackup";
	public int versionDifference;
	/**
	 * Volatile, so a write from one thread, such as setCheckRunning on the UI thread, is seen by
	 * worker threads that read it through isCheckRunning.
	 */
	private volatile boolean checkRunning;

	public Utilities(Context context) {
		this.context = context;
	}

	/** True when this run already holds a valid licence, so the check is not made again. */
	public static boolean isLicensed(MyBackup backup) {
		// Reads the activity's controller, so neither backup nor its mainBackup may be null.
		return backup.mainBackup.licenseValid;
	}

	public void unlockFeatures() {
		// Only raises the static flag. Nothing here stores it, so a new process starts again at
		// MainBackup's default of 0.
		MainBackup.onlineAppBackup = 1;
	}

	/**
	 * Booleans are stored as booleans and every other value as its String.valueOf text. Example:
	 * an Integer 5 is stored as "5" and must be read back with getString. commit writes
	 * synchronously.
	 */
	public static void savePreference(Context context, String key, Object value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		if (value instanceof Boolean)
			editor.putBoolean(key, ((Boolean) value).booleanValue());
		else
			editor.putString(key, String.valueOf(value));
		editor.commit();
	}

	/**
	 * Returns 0 for a package the manager can't find.
	 */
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
			// toUri quotes spaces first. The body is trimmed, so trailing newlines don't reach
			// callers that split or compare it.
			HttpResponse response = newHttpClient(timeoutMs).execute(new HttpGet(toUri(url)));
			return EntityUtils.toString(response.getEntity()).trim();
		} catch (Exception e) {
			// Any failure, whether connect, timeout or bad URL, yields "", the same as an empty
			// page.
			AppLog.logException(e, "fetchUrl");
			return "";
		}
	}

	/**
	 * Reads the version page: "latest,minimum,pin,showNotes,password,passwordState,...#%notes" and
	 * the account's PIN and password. Returns {latest, minimum}, -1 when the page could not be read.
	 */
	public int[] fetchCurrentVersion(String product, String url) {
		int[] version = new int[] { -1, -1 };
		String reply = fetchUrl(url, 8000);
		// An unreachable page leaves {-1, -1} and does not touch the stored pin, password or
		// notes.
		if (reply.equals(""))
			return version;
		// Example: "120,100,p,1,w,0#%Notes" gives {120, 100}, pin "p", showReleaseNotes 1,
		// password "w", passwordState 0 and notes "Notes". The limit of 2 keeps any later "#%"
		// inside the notes.
		String[] parts = reply.split("#%", 2);
		String[] values = parts[0].split(",");
		version[0] = Integer.parseInt(values[0].trim());
		version[1] = Integer.parseInt(values[1].trim());
		MainBackup.pin = values[2];
		mainBackup.showReleaseNotes = Integer.parseInt(values[3].trim());
		MainBackup.password = values[4];
		MainBackup.passwordState = Integer.parseInt(values[5].trim());
		// A successful read clears onlineCheckState.
		MainBackup.onlineCheckState = 0;
		if (parts.length > 1)
			mainBackup.releaseNotes = parts[1];
		return version;
	}

	/** The account's part of a server query. */
	public String getAuthQuery() {
		// The values are joined without encoding, which is why isInvalidPassword refuses the
		// characters that would break the query.
		return "u=" + MainBackup.deviceId + "&pin=" + MainBackup.pin + "&pw=" + MainBackup.password;
	}

	/** Opens the page in the web dialog once it has loaded. */
	public void requestUpgrade(String title, String url) {
		// The task goes through runOnUiThread, so activity must be set. It is null for instances
		// built without a screen, such as those made by saveMetaLocally.
		activity.runOnUiThread(new WebDialogTask(this, title, url));
	}

	/** Characters the server's query can't carry. */
	public static boolean isInvalidPassword(String password) {
		// Example: "a b" and "x&y" are refused, while "abc123" passes. A match at the start or end
		// counts too, since ".*" surrounds the class.
		return password.matches(".*[\\s&#%?=+/].*");
	}

	public static String getDeviceId(Context context) {
		String deviceId = null;
		try {
			// Any exception is logged. A failure and a null id both end in the all-zero id below,
			// which isInvalidDeviceId reports as invalid.
			deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			AppLog.logException(e, "getDeviceId");
		}
		return deviceId == null ? "000000000000000" : deviceId;
	}

	public String getVersionQuery() {
		// The model goes into the query unencoded; toUri quotes its spaces when the URL is used.
		return "u=" + MainBackup.deviceId + "&ty=" + MainBackup.edition + "&v="
				+ getInstalledVersionCode(context) + "&md=" + android.os.Build.MODEL;
	}

	public static String[] getSqlVersion() {
		return ActivationHelper.getSqliteVersion();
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
		// RootChecker runs at every start-up. The prompt is shown only while "useRoot" has never
		// been stored and there is a screen to show it on.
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
		// Does nothing without an activity, as in scheduled runs.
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
		// The task takes the arguments in a different order from this method: the message goes
		// last.
		activity.runOnUiThread(new ChangePasswordDialogTask(this, password, confirmPassword, email,
				confirmEmail, message));
	}

	public void showUpgradeDialog(String title, String msg) {
		// Built directly, so it must be called on the UI thread with a context that can show
		// dialogs. Cancel just closes it.
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(context.getString(R.string.Upgrade), new UpgradeClickListener(this))
				.setNegativeButton(context.getString(R.string.Cancel), null).show();
	}

	/** The main actions wait for a valid licence. */
	public boolean isReady() {
		if (!mainBackup.licenseValid) {
			// The notice is posted and false is returned at once; the caller has to stop its
			// action.
			activity.runOnUiThread(new LicenseInvalidNotifier(activity));
			return false;
		}
		return true;
	}

	/** Shows a message; worker threads may call it, the dialog is built on the UI thread. */
	public static void showAlert(final Context ctx, final String title, final String msg) {
		// Posting to the main looper lets any thread call this. The dialog appears later, after
		// the caller has moved on.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg)
						.setPositiveButton(ctx.getString(R.string.OK), null).show();
			}
		});
	}

	/**
	 * Same as showAlert; showNotes and showEdition1Notes below differ only in name.
	 */
	public static void showMessage(Context ctx, String title, String msg) {
		showAlert(ctx, title, msg);
	}

	public static void showNotes(Context ctx, String title, String notes) {
		showAlert(ctx, title, notes);
	}

	public static void showEdition1Notes(Context ctx, String title, String notes) {
		showAlert(ctx, title, notes);
	}

	/** An HttpClient on the app's transport helpers: https through VerifyingSslSocketFactory, retries. */
	DefaultHttpClient newHttpClient(int timeoutMs) {
		// Only http on 80 and https on 443 are registered, so a URL with any other scheme fails at
		// execute.
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", new VerifyingSslSocketFactory(), 443));
		BasicHttpParams params = new BasicHttpParams();
		// The timeout applies to the connect and to each wait for data, so a slow transfer that
		// keeps sending is not cut off.
		HttpConnectionParams.setConnectionTimeout(params, timeoutMs);
		HttpConnectionParams.setSoTimeout(params, timeoutMs);
		// SingleClientConnManager holds one connection, so a client serves one request at a time.
		// Every caller here builds a fresh client per call.
		DefaultHttpClient client = new DefaultHttpClient(new SingleClientConnManager(params, registry), params);
		client.setHttpRequestRetryHandler(new RetryHandler(2, false));
		return client;
	}

	/**
	 * The URL with the characters a URI can't hold (spaces in set and app names) quoted; escapes
	 * already in it (query values the caller encoded) are kept.
	 */
	static URI toUri(String url) throws URISyntaxException {
		int colon = url.indexOf(':');
		URI uri = new URI(url.substring(0, colon), url.substring(colon + 1), null);
		return new URI(uri.toString().replaceAll("%25([0-9A-Fa-f]{2})", "%$1"));
	}

	/**
	 * Posts a file to the upload page as multipart form data: the fields of params, the remote name
	 * as field "f" and the file, with the account's query on the URL. Returns {ok "1"/"0", bytes
	 * stored, state, file number, error text}.
	 */
	public String[] uploadFile(String url, String localPath, String remoteName, Hashtable params, ProgressDialog dialog) {
		// Defaults: a failed reply is {"0", "0", "0", <filenum>, <error>}. String.valueOf gives
		// "null" when params has no "filenum".
		String[] values = new String[] { "0", "0", "0", String.valueOf(params.get("filenum")), "" };
		try {
			File file = new File(localPath);
			CancellableMultipartEntity entity = new CancellableMultipartEntity(new ProgressTracker(dialog, file.length()));
			for (Object key : params.keySet())
				entity.addPart(key.toString(), new StringBody(params.get(key).toString(), ContentType.TEXT_PLAIN));
			entity.addPart("f", new StringBody(remoteName, ContentType.TEXT_PLAIN));
			entity.addPart("file", new FileBody(file));
			// The account query goes on the URL, not in the form. The client below waits up to 60
			// s for the connect and for each read.
			HttpPost post = new HttpPost(toUri(url + "?" + getAuthQuery()));
			post.setEntity(entity);
			// The reply is trimmed before splitting, so a trailing newline doesn't stick to the
			// last field.
			String reply = EntityUtils.toString(newHttpClient(60000).execute(post).getEntity()).trim();
			// The limit of 5 keeps commas inside the error text. Example: "0,0,2,3,disk full,
			// retry" keeps "disk full, retry" whole, and "1,2048,0,3," still splits into five
			// parts with an empty last one. Any other reply becomes the error text of the
			// defaults.
			String[] parts = reply.split(",", 5);
			if (parts.length == 5)
				return parts;
			values[4] = reply;
		} catch (Exception e) {
			AppLog.logException(e, "uploadFile");
			// A null exception message becomes the text "null".
			values[4] = String.valueOf(e.getMessage());
		}
		return values;
	}

	/**
	 * GETs a file into folder/fileName (an empty name takes the server's). Returns the bytes
	 * received, or -1 when the server had no file or the network failed.
	 */
	public long downloadFile(String url, long size, String folder, String fileName, ProgressDialog dialog) {
		try {
			HttpResponse response = newHttpClient(30000).execute(new HttpGet(toUri(url)));
			// Any status other than 200 counts as no file. The body is consumed so the single
			// connection is released.
			if (response.getStatusLine().getStatusCode() != 200) {
				EntityUtils.consume(response.getEntity());
				return -1;
			}
			if (fileName.equals("")) {
				// With no file name given, the Content-Disposition filename is used: attachment;
				// filename="a.zip" gives a.zip, with or without the quotes.
				Header disposition = response.getFirstHeader("Content-Disposition");
				fileName = disposition.getValue().replaceAll(".*filename=\"?([^\"]*)\"?.*", "$1");
			}
			// Creates the folder and its parents. An existing file of the same name is
			// overwritten.
			new File(folder).mkdirs();
			// max(size, 1) keeps the tracker's total above zero when the size is 0 or unknown.
			ProgressTracker tracker = new ProgressTracker(dialog, Math.max(size, 1));
			long received = 0;
			// new File(folder, fileName) adds the separator whether or not folder ends in "/".
			OutputStream out = new FileOutputStream(new File(folder, fileName));
			try {
				if (response.getEntity() != null) {
					InputStream in = response.getEntity().getContent();
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
						received += n;
						tracker.updateProgress(received);
					}
					in.close();
				}
			} finally {
				// The file is closed even when reading fails. A partial file then stays on disk
				// and -1 is returned.
				out.close();
			}
			return received;
		} catch (Exception e) {
			AppLog.logException(e, "downloadFile");
			return -1;
		}
	}

	/** GETs a page and returns its lines; none when it can't be had. */
	public String[] requestLines(String url) {
		String reply = fetchUrl(url, 30000);
		// Without this check, "" would split into one empty line. CRLF and LF endings both split.
		return reply.equals("") ? new String[0] : reply.split("\r?\n");
	}

	/** Reads "used,total" bytes of the account's online space into MainBackup. */
	public void requestUsedSpace(String url) {
		String[] values = fetchUrl(url, 10000).split(",");
		// Only a two-part reply counts. A failure returns "", which is one part, and leaves the
		// previous figures in place.
		if (values.length == 2) {
			MainBackup.onlineSpaceUsed = Long.parseLong(values[0]);
			MainBackup.onlineSpaceTotal = Long.parseLong(values[1]);
		}
	}

	/**
	 * The activation form: the message, an order number field, Activate (sent to the server's
	 * licence page) and a market button.
	 */
	public void showActivationDialog(String message) {
		EditText code = new EditText(context);
		code.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(context);
		// The anti-piracy text is appended straight after the message, with no separator.
		text.setText(message + context.getString(R.string.FightPiracyMsg));
		layout.addView(text);
		layout.addView(code);
		new AlertDialog.Builder(context).setTitle(context.getString(R.string.Activate)).setView(layout)
				.setPositiveButton(context.getString(R.string.Activate), new ActivationClickListener(this, code, message))
				.setNegativeButton(context.getString(R.string.BuyFromMarket), new MarketClickListener(this)).show();
	}

	/** The order number with only its letters, digits and dashes. */
	public static String sanitizeInput(String input) {
		// Example: "AB-12 34/x" becomes "AB-1234x".
		return input.replaceAll("[^A-Za-z0-9-]", "");
	}

	/** The server accepted the order number: the app counts as licensed. */
	public void completeActivation() throws Exception {
		// Sets the flag in memory only; nothing here stores it, so a new MainBackup starts with
		// licenseValid false.
		mainBackup.licenseValid = true;
	}

	/** The used-space text with the Get more space button (ShowTextDialogTask); on the UI thread. */
	public void showUpgradeDialog(Context ctx, String title, String msg) {
		new ShowTextDialogTask(this, ctx, msg, title).run();
	}

	/** A message dialog with linkified text; worker threads may call it. */
	public static void showMessageDialog(Context ctx, String title, String msg) {
		// Passes no Utilities to the runnable, so this static form works without an instance.
		new Handler(Looper.getMainLooper()).post(new ShowMessageDialogRunnable(null, ctx, msg, title));
	}

	/** A message with a button that offers body and subject to the e-mail apps. */
	public void showEmailDialog(Context ctx, String title, String msg, String subject, String body) {
		// Built directly, so call it on the UI thread only. Cancel closes the dialog and shares
		// nothing.
		new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg)
				.setPositiveButton(ctx.getString(R.string.OK), new ShareTextListener(this, body, subject, ctx))
				.setNegativeButton(ctx.getString(R.string.Cancel), null).show();
	}

	/**
	 * Offers the Pro edition: market builds open its market page, the others the purchase page of
	 * the vendor's site in the web dialog.
	 */
	public void showPurchaseDialog(String title, String msg) {
		// buildMode starts as MODE_MARKET, so the market path is taken unless something changes
		// it. The other path passes "?" plus the version query for the purchase page.
		if (MainBackup.buildMode == ModeConstants2.MODE_MARKET.intValue())
			activity.runOnUiThread(new BuyProDialogTask(this, title, msg));
		else
			activity.runOnUiThread(new ShowBuyProDialogRunnable(this, title, msg, "?" + getVersionQuery()));
	}

	/** Shows a message and/or progress (-1: unchanged) on a progress dialog, on the UI thread. */
	public static void updateProgress(ProgressDialog dialog, String message, int max, int progress, MyBackup activity) {
		// Does nothing unless both a dialog and an activity are given, so callers with no screen
		// can pass null.
		if (dialog != null && activity != null)
			activity.runOnUiThread(new UpdateProgressRunnable(message, dialog, progress, max));
	}

	/** What a media list is shown for. */
	public enum operation { backup, restore, view }

	/** Binds a text, or NULL for null; returns the next index. */
	public static int bindString(String value, int index, SQLiteStatement stmt) {
		if (value == null)
			stmt.bindNull(index);
		else
			stmt.bindString(index, value);
		// SQLiteStatement indexes start at 1, and returning index + 1 lets binds chain. Example: i
		// = bindString(a, 1, s); i = bindInt(b, i, s) fills slots 1 and 2 and leaves i at 3.
		return index + 1;
	}

	public static int bindInt(int value, int index, SQLiteStatement stmt) {
		stmt.bindLong(index, value);
		return index + 1;
	}

	public static int bindLong(long value, int index, SQLiteStatement stmt) {
		stmt.bindLong(index, value);
		return index + 1;
	}

	public static int bindInteger(Integer value, int index, SQLiteStatement stmt) {
		if (value == null)
			stmt.bindNull(index);
		else
			stmt.bindLong(index, value.intValue());
		return index + 1;
	}

	/** With missing set, the value -1 (a column the provider lacks) is bound as NULL. */
	public static int bindIntegerFlagged(Integer value, Integer index, SQLiteStatement stmt, boolean missing) {
		// Example: missing true with value -1 binds NULL; missing false, or any other value, binds
		// the number; null always binds NULL.
		return bindInteger(missing && value != null && value.intValue() == -1 ? null : value, index.intValue(), stmt);
	}

	public static int bindValue(String value, int index, SQLiteStatement stmt) {
		return bindString(value, index, stmt);
	}

	public static int bindValue(int value, int index, SQLiteStatement stmt) {
		return bindInt(value, index, stmt);
	}

	/** A SQL literal: the text in quotes with its quotes doubled, Null for null. */
	public static String quote(String value) {
		// Example: it's becomes 'it''s'. The bare word Null stands for SQL NULL once pasted into a
		// statement.
		return value == null ? "Null" : DatabaseUtils.sqlEscapeString(value);
	}

	/** The value as the database keeps it: null stays null. */
	public static String toSqlValue(String value) {
		return value;
	}

	public static void execSql(SQLiteDatabase db, String sql) {
		db.execSQL(sql);
	}

	/**
	 * Opens (or makes) a database: a bare name is one of the app's own, a path a file; null when
	 * it can't be opened.
	 */
	public static SQLiteDatabase openDatabase(Context context, String name) {
		try {
			// Parent folders are made first, because SQLite does not create folders.
			if (name.startsWith("/")) {
				new File(name).getParentFile().mkdirs();
				return SQLiteDatabase.openOrCreateDatabase(name, null);
			}
			// Mode 0 makes the database private to the app.
			return context.openOrCreateDatabase(name, 0, null);
		} catch (Exception e) {
			AppLog.logException(e, "openDatabase");
			return null;
		}
	}

	/** A database of another app (made readable by root first); null when it can't be opened. */
	public static SQLiteDatabase openSharedDatabase(Context context, String path, boolean writable) {
		try {
			// Unlike openDatabase, this never creates the file or its folders; a missing database
			// fails and returns null.
			return SQLiteDatabase.openDatabase(path, null,
					writable ? SQLiteDatabase.OPEN_READWRITE : SQLiteDatabase.OPEN_READONLY);
		} catch (Exception e) {
			AppLog.logException(e, "openSharedDatabase");
			return null;
		}
	}

	/**
	 * The meta values of a set's database, by index: 0 SDK version, 1 app version, 2 vendor
	 * (device type), 3 HTC Sense type, 4 format version, 5 extended calendar, 6 Sense 4.0, 7 device
	 * id. A new database gets them from this device.
	 */
	public static void prepareDatabase(Context context, SQLiteDatabase db) {
		try {
			// The CREATE fails when the table already exists, which is how an existing set is told
			// apart from a new one. An existing set keeps the meta values of the device that made
			// it.
			db.execSQL("CREATE TABLE meta (_id INTEGER PRIMARY KEY, value TEXT)");
		} catch (Exception e) {
			return; // the set already has its meta values
		}
		// Order matters: position i is stored as _id i, the index that getMetaValue and
		// prepareRestore read, so any new value must go at the end.
		String[] values = new String[] { "" + MainBackup.sdkVersion, "" + getInstalledVersionCode(context),
				"" + MainBackup.deviceType, "" + MainBackup.deviceHtcSenseType, "" + MainBackup.formatVersion,
				"" + MainBackup.extendedCalendar, "" + MainBackup.deviceSense40, MainBackup.deviceId };
		for (int i = 0; i < values.length; i++)
			db.execSQL("INSERT INTO meta (_id, value) VALUES (?, ?)", new Object[] { i, values[i] });
	}

	/** One meta value (see prepareDatabase); "0" when the set has none. */
	public static String getMetaValue(SQLiteDatabase db, int index) {
		try {
			// A missing row or missing table makes the query throw, giving "0", which
			// prepareRestore parses as 0.
			return DatabaseUtils.stringForQuery(db, "SELECT value FROM meta WHERE _id = ?",
					new String[] { "" + index });
		} catch (Exception e) {
			return "0";
		}
	}

	/**
	 * The data set's database, <work folder><device id><dbExtension>, with its meta values and
	 * the tables the data writers fill; null when it can't be opened.
	 */
	public static SQLiteDatabase openBackupDatabase(Context context, boolean create) {
		// Example: a tempFolder ending in "/temp/" and device id D give ".../temp/D.mbp".
		SQLiteDatabase db = openDatabase(context, MainBackup.tempFolder + MainBackup.deviceId + MainBackup.dbExtension);
		// With create false, the file is only opened (or made empty), without meta values or
		// tables.
		if (db == null || !create)
			return db;
		prepareDatabase(context, db);
		String[] tables = new String[] {
				"config2 (_id INTEGER PRIMARY KEY, type TEXT, displayorder INTEGER)",
				"contacts2_groups (_id INTEGER PRIMARY KEY, account_name TEXT, account_type TEXT, sourceid TEXT, version INTEGER, dirty INTEGER, title TEXT, notes TEXT, system_id TEXT, deleted INTEGER, group_visible INTEGER, should_sync INTEGER, sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT)",
				"contacts2_raw_contacts (_id INTEGER PRIMARY KEY, account_name TEXT, account_type TEXT, sourceid TEXT, version INTEGER, dirty INTEGER, deleted INTEGER, contact_id INTEGER, aggregation_mode INTEGER, custom_ringtone TEXT, send_to_voicemail INTEGER, times_contacted INTEGER, last_time_contacted INTEGER, starred INTEGER, sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT)",
				"contacts2_data (_id INTEGER PRIMARY KEY, mimetype TEXT, raw_contact_id INTEGER, is_primary INTEGER, is_super_primary INTEGER, data_version INTEGER, data_sync1 TEXT, data_sync2 TEXT, data_sync3 TEXT, data_sync4 TEXT, data1, data2, data3, data4, data5, data6, data7, data8, data9, data10, data11, data12, data13, data14, data15)",
				"contacts2_settings (account_name TEXT, account_type TEXT, ungrouped_visible INTEGER, should_sync INTEGER)",
				"myContactCard_hero (_id INTEGER PRIMARY KEY, type INTEGER, subtype INTEGER, data TEXT, data2 TEXT, blobdata BLOB)",
				"system_favorites_sense40 (_id INTEGER PRIMARY KEY, title TEXT, intent TEXT, container INTEGER, screen INTEGER, cellX INTEGER, cellY INTEGER, spanX INTEGER, spanY INTEGER, itemType INTEGER, isShortcut INTEGER, iconType INTEGER, iconPackage TEXT, iconResource TEXT, appWidgetId INTEGER, uri TEXT, displayMode INTEGER, workspace_id INTEGER, notifyCount INTEGER, icon BLOB, props BLOB)",
				"system_bookmarks (_id INTEGER PRIMARY KEY, title TEXT, folder TEXT, intent TEXT, shortcut INTEGER, ordering INTEGER)",
				"system_favorites (_id INTEGER PRIMARY KEY, title TEXT, intent TEXT, container INTEGER, screen INTEGER, cellX INTEGER, cellY INTEGER, spanX INTEGER, spanY INTEGER, itemType INTEGER, isShortcut INTEGER, iconType INTEGER, iconPackage TEXT, iconResource TEXT, appWidgetId INTEGER, uri TEXT, displayMode INTEGER, icon BLOB)",
				"system_favorites_hero (_id INTEGER PRIMARY KEY, title TEXT, intent TEXT, container INTEGER, screen INTEGER, cellX INTEGER, cellY INTEGER, spanX INTEGER, spanY INTEGER, itemType INTEGER, isShortcut INTEGER, iconType INTEGER, iconPackage TEXT, iconResource TEXT, appWidgetId INTEGER, uri TEXT, displayMode INTEGER, workspace_id INTEGER, orig_id INTEGER, icon BLOB, props BLOB)",
				"system_widgetworkspaces_hero (_id INTEGER PRIMARY KEY, display_name TEXT, created INTEGER, status TEXT, ancestor_id INTEGER, translate_id INTEGER, lockscreen_wallpaper TEXT, wallpaper_component TEXT)",
				"system_widgetitemtypes_hero (_id INTEGER PRIMARY KEY, item_type INTEGER, package_name TEXT, widget_name TEXT)" };
		// IF NOT EXISTS lets an existing set keep its tables and their rows.
		for (int i = 0; i < tables.length; i++)
			db.execSQL("CREATE TABLE IF NOT EXISTS " + tables[i]);
		return db;
	}

	/** The set's media database (the apps & media meta database) with its media tables. */
	public static SQLiteDatabase openMediaDatabase(Context context) {
		// After setBackupFolders, backupName is the device id, so this is the same file that
		// openBackupDatabase opens.
		SQLiteDatabase db = openDatabase(context, MainBackup.tempFolder + MainBackup.backupName + MainBackup.dbExtension);
		if (db == null)
			return null;
		// No create flag is taken here, so the meta values and media tables are ensured on every
		// open.
		prepareDatabase(context, db);
		String[] tables = new String[] { "media_images2", "media_music2", "media_video2" };
		for (int i = 0; i < tables.length; i++)
			db.execSQL("CREATE TABLE IF NOT EXISTS " + tables[i]
					+ " (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, _size INTEGER)");
		return db;
	}

	/** Lists an item of the data set in config2 (the list restore shows). */
	public static void saveBackupInfo(SQLiteDatabase db, int id, String label, int order) {
		// OR REPLACE means a second write of the same id overwrites its label and order instead of
		// failing on the primary key.
		db.execSQL("INSERT OR REPLACE INTO config2 (_id, type, displayorder) VALUES (?, ?, ?)",
				new Object[] { id, label, order });
	}

	public static void copyFile(String src, String dst) throws IOException {
		// With no dialog and no total, the copy shows no progress.
		copyStream(new FileInputStream(src), dst, null, 0);
	}

	/** Copies the stream into dst, showing the percentage on the dialog; the bytes copied. */
	static long copyStream(InputStream in, String dst, ProgressDialog dialog, long total) throws IOException {
		// Creates the parent folders of dst; dst itself is overwritten.
		new File(dst).getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(dst);
		long copied = 0;
		int shown = -1;
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
				copied += n;
				// posted only when the percentage moves
				if (dialog != null && total > 0 && (int) (100 * copied / total) != shown) {
					// Example: a total of 20000 with 8192-byte reads posts 40, 81 and 100, one
					// post each.
					shown = (int) (100 * copied / total);
					updateProgress(dialog, "", 100, shown, MyBackup.instance);
				}
			}
		} finally {
			// Both streams are closed here whatever happens, including the caller's input stream.
			in.close();
			out.close();
		}
		return copied;
	}

	/**
	 * Copies src to dst ("B" backing up, "R" restoring), with the percentage on the dialog. The
	 * bytes copied (at least 1 for an empty file); 0 on failure.
	 */
	public long copyFileWithProgress(String src, String dst, String direction, ProgressDialog dialog) {
		try {
			// Example: an empty file copies 0 bytes but reports 1, so 0 can only mean failure.
			return Math.max(1, copyStream(new FileInputStream(src), dst, dialog, new File(src).length()));
		} catch (Exception e) {
			AppLog.logException(e, "copyFileWithProgress");
			return 0;
		}
	}

	public static void deleteFile(String path) {
		new File(path).delete();
	}

	/** Deletes a folder and all in it. */
	public static void deleteFolder(String path) {
		File f = new File(path);
		// Children are deleted first because File.delete can't remove a folder that isn't empty. A
		// plain file has no children and is simply deleted.
		File[] files = f.listFiles();
		if (files != null)
			for (int i = 0; i < files.length; i++)
				deleteFolder(files[i].getPath());
		// On a path that doesn't exist, delete just returns false.
		f.delete();
	}

	public static long getFileLength(File file, String unused) {
		return file.length();
	}

	/** The size of a file, or of all in a folder. */
	public static long getSize(String path) {
		return ActivationHelper.getTotalSize(path);
	}

	/** Free bytes on the external storage. */
	public static long getAvailableSpace() {
		// Measures the storage root's volume, not backupPath's, which may be on another volume.
		return Environment.getExternalStorageDirectory().getUsableSpace();
	}

	/** The name of the newest meta database in the folder, "" when there is none. */
	public static String getLatestFile(String folder) {
		File[] files = new File(folder).listFiles();
		String name = "";
		long newest = -1;
		// Only names ending in dbExtension count. On a tie the first one listed wins, and the
		// listing order is not fixed.
		if (files != null)
			for (int i = 0; i < files.length; i++)
				if (files[i].getName().endsWith(MainBackup.dbExtension) && files[i].lastModified() > newest) {
					newest = files[i].lastModified();
					name = files[i].getName();
				}
		return name;
	}

	/**
	 * Adds the files under src to the zip, named from base on, stopping when the run is
	 * cancelled; the percentage of total goes to the dialog.
	 */
	public void zipFolder(boolean recurse, boolean showProgress, String name, String src, String base,
			ZipOutputStream zip, ProgressDialog dialog, long total) throws IOException {
		// With showProgress false no dialog is passed down, so nothing is posted.
		zipFiles(recurse, src, base, zip, showProgress ? dialog : null, total, 0);
	}

	/** zipFolder's walk: the bytes zipped, counting on from done. */
	long zipFiles(boolean recurse, String src, String base, ZipOutputStream zip, ProgressDialog dialog, long total,
			long done) throws IOException {
		File[] files = new File(src).listFiles();
		// A missing or unreadable folder adds nothing and returns done unchanged.
		if (files == null)
			return done;
		// The cancel flag is checked before each file, so a cancel stops at the next file, not
		// partway through one.
		for (int i = 0; i < files.length && !MainBackup.backupCancelled; i++) {
			if (files[i].isDirectory()) {
				if (recurse)
					done = zipFiles(recurse, files[i].getPath() + "/", base, zip, dialog, total, done);
				continue;
			}
			// The entry name is the path after base. Example: base "/s/x" or "/s/x/" with file
			// "/s/x/a/b.txt" gives "a/b.txt", because getPath drops the trailing slash.
			zip.putNextEntry(new ZipEntry(files[i].getPath().substring(new File(base).getPath().length() + 1)));
			InputStream in = new FileInputStream(files[i]);
			byte[] buffer = new byte[8192];
			// done grows with each block read, and the recursion hands it on, so the count runs
			// across folders.
			for (int n; (n = in.read(buffer)) > 0; done += n)
				zip.write(buffer, 0, n);
			in.close();
			zip.closeEntry();
			// Progress is posted once per file, as a percentage of total.
			if (dialog != null && total > 0)
				updateProgress(dialog, "", 100, (int) (100 * done / total), MyBackup.instance);
		}
		return done;
	}

	/**
	 * Copies the set's meta database into its folder under the local root (set name, or
	 * "Schedule"); the bytes copied, 0 on failure.
	 */
	public static long saveMetaLocally(Context context, String folder, int mode) {
		String name = MainBackup.backupName + MainBackup.dbExtension;
		// Mode 0 keeps one fixed name that is overwritten each time. Any other mode adds the
		// current time in milliseconds, so each copy gets a name of its own.
		if (mode != 0)
			name = MainBackup.backupName + "_" + System.currentTimeMillis() + MainBackup.dbExtension;
		// A fresh Utilities, bound to no MainBackup or activity, is enough for the copy.
		return new Utilities(context).copyFileWithProgress(MainBackup.tempFolder + MainBackup.backupName + MainBackup.dbExtension,
				MainBackup.localFolder + folder + "/" + name, "B", null);
	}

	/** Uploads the set's meta database into its folder online; the upload's answer. */
	public static String[] uploadMeta(Context context, String folder, Hashtable params, int mode) {
		// This writes into the caller's table, which still holds "mediaType" -1 afterwards.
		params.put("mediaType", "-1");
		// The remote name is <account><sep><folder><sep><account>.mbp. Example: with pathSeparator
		// "/", device id D and folder Set1, it is "D/Set1/D.mbp".
		return new Utilities(context).uploadFile(MainBackup.serverUrl + "/" + MainBackup.serverPath + "/UploadFiles5.aspx",
				MainBackup.tempFolder + MainBackup.backupName + MainBackup.dbExtension,
				MainBackup.backupName + MainBackup.pathSeparator + folder + MainBackup.pathSeparator
						+ MainBackup.backupName + MainBackup.dbExtension, params, null);
	}

	/** Runs a command as root and returns its output, "" on failure. */
	public static String runCommandForOutput(String command) {
		CommandResult result = new RootChecker().suShell.executeAndCollect(command);
		// Null output becomes "", so callers can split or compare it.
		return result.output == null ? "" : result.output;
	}

	/** Runs a command as root and waits for it. */
	public static boolean runRootCommand(String command) {
		return new RootChecker().suShell.executeAndCollect(command).succeeded();
	}

	/** The names root's ls gives for the path (a file gives its own path). */
	public static StringTokenizer listDirectory(String path) {
		// Splits on newlines only, so names containing spaces stay whole.
		return new StringTokenizer(runCommandForOutput("ls " + path), "\n");
	}

	/** The installed application of that package, null when it isn't installed. */
	public static AppItem getInstalledApp(Context context, String packageName) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(packageName, 0);
			AppItem item = new AppItem();
			// The live ApplicationInfo lets getIcon load the icon; it is not serialized.
			item.ai = pi.applicationInfo;
			item.appPackage = packageName;
			// The "" + turns the CharSequence label into a String.
			item.appName = "" + pi.applicationInfo.loadLabel(pm);
			item.appPath = pi.applicationInfo.sourceDir;
			item.dataDir = pi.applicationInfo.dataDir;
			item.appVersion = pi.versionName;
			item.appVersionCode = pi.versionCode;
			return item;
		} catch (Exception e) {
			// Any failure, not only a missing package, returns null.
			return null;
		}
	}

	/** Enables or disables an application through root's pm. */
	public static void setAppState(Context context, AppItem app, boolean enabled) {
		// A null app means there is nothing to change.
		if (app != null)
			runRootCommand("pm " + (enabled ? "enable " : "disable ") + app.appPackage);
	}

	public static byte[] bitmapToBytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG ignores the quality value. The bytes can go into AppItem.iconBytes, which getIcon
		// decodes.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	public static boolean getPrefBoolean(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
	}

	/** The text padded with pad to length, on the left or right. */
	public static String padString(String text, int length, char pad, boolean left) {
		StringBuilder b = new StringBuilder(text);
		// Example: ("7", 3, '0', true) gives "007"; a text that is already that long or longer
		// comes back unchanged.
		while (b.length() < length)
			if (left)
				b.insert(0, pad);
			else
				b.append(pad);
		return b.toString();
	}

	/** The main screen has no list of sets to refresh after a backup. */
	public void refreshList(int which) {
	}

	/**
	 * Whether this device has an account of its own (a user id) on the server; nothing in this
	 * build gives it one, so online runs rest on the device id.
	 */
	public static boolean hasUserId(Context context) {
		return false;
	}

	/** An id the server can't tell devices apart by: none, or all zeros. */
	public static boolean isInvalidDeviceId(String deviceId) {
		// getDeviceId's all-zero fallback counts as invalid.
		return deviceId == null || deviceId.matches("0*");
	}

	/** NetworkType of the active connection. */
	public int getNetworkType() {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// No active network, or one not yet connected, is NONE.
		if (info == null || !info.isConnected())
			return NetworkType.NONE.intValue();
		// Wifi is checked first, so roaming is looked at only for other network types.
		if (info.getType() == ConnectivityManager.TYPE_WIFI)
			return NetworkType.WIFI.intValue();
		return info.isRoaming() ? NetworkType.ROAMING.intValue() : NetworkType.MOBILE.intValue();
	}

	/** The licence of a fresh install does not expire: the scheduled run may go on. */
	public void checkExpired(boolean expired) {
		// Ignores its argument and always clears the flag.
		mainBackup.expired = false;
	}

	/**
	 * The selectable data items, those that have a backup writer, in the list's order; a
	 * schedule's list ("S") also offers applications, photos, music and videos, which its
	 * run's apps & media pass backs up. The list is kept as mainBackup.appItems and nothing is
	 * ticked yet.
	 */
	public String[] getItemList(int which, String kind) {
		// ids and names are parallel: the item at position i gets ids[i] as its AppID and names[i]
		// as its label.
		int[] ids = new int[] { 0, 6, 14, 17, 18 };
		String[] names = new String[] { context.getString(R.string.Contacts), context.getString(R.string.AndroidHomeShortcuts),
				context.getString(R.string.Calendar), context.getString(R.string.Photos), "APNs" };
		if ("S".equals(kind)) {
			// 50-53: data items are 0-18 and integrations 100 and up (DataRestoreThread, config2),
			// so these ids name no data item in a set or a stored schedule
			ids = new int[] { 0, 6, 14, 17, 18, 50, 51, 52, 53 };
			names = new String[] { names[0], names[1], names[2], names[3], names[4], context.getString(R.string.Applications),
					context.getString(R.string.Photos), context.getString(R.string.Music), context.getString(R.string.Videos) };
		}
		// Fresh lists on every call, so positions from an earlier list no longer match.
		// checkedItems is keyed by position. Example: for "S", Music is position 7 with AppID 52.
		mainBackup.appItems = new ArrayList<AppItem>();
		mainBackup.checkedItems = new HashMap<Integer, Boolean>();
		MainBackup.checkedItemCount = 0;
		for (int i = 0; i < ids.length; i++) {
			AppItem item = new AppItem();
			item.AppID = ids[i];
			item.appName = names[i];
			item.displayName = names[i];
			mainBackup.appItems.add(item);
			mainBackup.checkedItems.put(i, false);
		}
		// Returns only the labels; the ids are reached through mainBackup.appItems.
		return names;
	}

	/** Unzips the archive into the folder; the bytes written. */
	public long unzip(String zipFile, String folder, ProgressDialog dialog) throws ZipException {
		try {
			long written = 0;
			ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile));
			// Each file entry lands at folder plus its stored name. copyStream makes the parent
			// folders, which is why folder entries can be skipped.
			for (ZipEntry e; (e = zip.getNextEntry()) != null;)
				if (!e.isDirectory())
					written += copyStream(new FilterInputStream(zip) {
						// This close does nothing, so when copyStream closes its input, the zip
						// stream stays open for the next entry.
						public void close() {
						}
					}, new File(folder, e.getName()).getPath(), null, 0);
			zip.close();
			return written;
		} catch (IOException e) {
			// Any I/O failure comes out as a ZipException with the same message.
			throw new ZipException(e.getMessage());
		}
	}

	/**
	 * The backed-up media path on this device: the same path when its folder exists here, else
	 * the same name under this device's Photos (1), Music (2) or Videos (3) folder.
	 */
	public static String resolveRestorePath(String path, int mediaType) {
		// Example: "/old/DCIM/a.jpg" with no /old/DCIM on this device and type 1 gives storageRoot
		// + "/Photos/a.jpg". Type 0 puts the name directly under storageRoot.
		if (new File(path).getParentFile().exists())
			return path;
		String[] folders = new String[] { "", "/Photos/", "/Music/", "/Videos/" };
		return MainBackup.storageRoot + folders[mediaType] + new File(path).getName();
	}

	/** Clears an application's data through root's pm. */
	public static void clearAppData(Context context, AppItem app, boolean wait) {
		runRootCommand("pm clear " + app.appPackage);
	}

	public static void writeFile(String path, String text) throws IOException {
		OutputStream out = new FileOutputStream(path);
		// Encodes with the platform's default charset, which is UTF-8 on Android.
		out.write(text.getBytes());
		out.close();
	}

	/** A schedule name with the characters a set name can't hold taken out. */
	public static String sanitizeName(String name) {
		// Example: "Daily, #1 (home)" gives "Daily 1 home"; spaces and underscores are kept.
		return name.replaceAll("[~<>=+\"/\\\\',.:;!@#$%^&*()\\-\\[\\]{}]", "");
	}

	/** The folder a data set is built in and read back from (the work folder). */
	public static String getBackupDir(Context context) {
		return MainBackup.tempFolder;
	}

	/** Schedules may be made once the licence is valid. */
	public boolean canSchedule() {
		return isReady();
	}

	/**
	 * The schedules: {labels, position -> id}, null when there is none (or no table yet).
	 */
	public Object[] getScheduleList() {
		// The schedule table lives in the app's private database, mybackup.db.
		SQLiteDatabase db = openDatabase(context, "mybackup.db");
		try {
			Cursor c = db.rawQuery("select _id, name from schedule order by _id", null);
			String[] labels = new String[c.getCount()];
			Hashtable ids = new Hashtable();
			// Example: rows with ids 3 and 7 named A and B give labels {A, B} and ids {0 to 3, 1
			// to 7}; positions follow the order of the labels.
			for (int i = 0; c.moveToNext(); i++) {
				labels[i] = c.getString(1);
				ids.put(Integer.valueOf(i), Integer.valueOf(c.getInt(0)));
			}
			c.close();
			// No rows returns null, the same as an unreadable table.
			return labels.length == 0 ? null : new Object[] { labels, ids };
		} catch (Exception e) {
			return null;
		} finally {
			// The database is closed on every path, whether the read worked or not.
			if (db != null)
				db.close();
		}
	}

	/**
	 * A schedule's row: location, items, frequency, keep count, last success, last log, last
	 * attempt, last error, hour, minute, enabled, id, name; "-1" first when it can't be read.
	 */
	public String[] getScheduleFields(int id) {
		// The defaults match the select's thirteen columns. "-1" in the location slot marks a
		// missing or unreadable row; hour, minute and enabled default to "0"; and the id slot
		// already holds id.
		String[] fields = new String[] { "-1", "", "", "", "", "", "", "", "0", "0", "0", "" + id, "" };
		SQLiteDatabase db = openDatabase(context, "mybackup.db");
		try {
			Cursor c = db.rawQuery("select whichBackupLocation, whichBackupTypes, BackupFreq, BackupMaxFiles, "
					+ "LastSuccessBackup, LastBackupLog, LastAttemptedBackup, LastBackupError, HourOfDay, Minute, "
					+ "Enabled, _id, name from schedule where _id = ?", new String[] { "" + id });
			// SQL NULLs come back as "" rather than null.
			if (c.moveToFirst())
				for (int i = 0; i < fields.length; i++)
					fields[i] = c.isNull(i) ? "" : c.getString(i);
			c.close();
		} catch (Exception e) {
			AppLog.logException(e, "getScheduleFields");
		} finally {
			if (db != null)
				db.close();
		}
		return fields;
	}

	/** True when no other schedule starts at that time. */
	public boolean isTimeFree(int hour, int minute) {
		SQLiteDatabase db = openDatabase(context, "mybackup.db");
		try {
			// Only the exact hour and minute count, so 9:00 and 9:01 don't clash.
			return DatabaseUtils.longForQuery(db, "select count(*) from schedule where HourOfDay = ? and Minute = ?",
					new String[] { "" + hour, "" + minute }) == 0;
		} catch (Exception e) {
			return true; // no schedule yet
		} finally {
			db.close();
		}
	}

	/** The alarm of a schedule: RepeatingAlarm with its ID, daily from the next hour:minute on. */
	public void updateScheduleTime(int id, int hour, int minute) {
		Calendar next = Calendar.getInstance();
		next.set(Calendar.HOUR_OF_DAY, hour);
		next.set(Calendar.MINUTE, minute);
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		// Example: at 14:30, a 9:00 schedule first fires tomorrow at 9:00 and a 15:00 one fires
		// today. A schedule for the current minute also moves to tomorrow.
		if (next.getTimeInMillis() <= System.currentTimeMillis())
			next.add(Calendar.DAY_OF_MONTH, 1);
		Intent intent = new Intent(context, RepeatingAlarm.class);
		intent.putExtra("ID", id);
		// Using the id as request code gives one PendingIntent per schedule. FLAG_CANCEL_CURRENT
		// replaces the earlier one, so calling this again resets the alarm instead of adding a
		// second one.
		PendingIntent pi = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP,
				next.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
	}

	public void setScheduleEnabled(int id, int enabled) {
		// Changes only the row; the alarm is left as it is.
		updateSchedule(context, "update schedule set Enabled = ? where _id = ?", new Object[] { enabled, id });
	}

	public void removeSchedule(int id) {
		updateSchedule(context, "delete from schedule where _id = ?", new Object[] { id });
		// Also deletes the schedule's stored item list, ScheduledApps.ser plus the id, from the
		// app's files.
		context.deleteFile("ScheduledApps.ser" + id);
	}

	/** True while a scheduled backup runs. */
	public static boolean isSchedulerRunning() {
		return schedulerRunning;
	}

	/**
	 * Static and volatile: one flag for all instances, seen at once by every thread.
	 */
	static volatile boolean schedulerRunning;

	/** The schedule's last attempt is now (a run starts, or is refused). */
	public static void setScheduleStatus(Context context, int id, int status) {
		// status is not stored; only the attempt time is.
		updateSchedule(context, "update schedule set LastAttemptedBackup = ? where _id = ?", new Object[] { now(), id });
	}

	/** Changes the schedule table; a missing table (no schedule made yet) changes nothing. */
	static void updateSchedule(Context context, String sql, Object[] args) {
		SQLiteDatabase db = openDatabase(context, "mybackup.db");
		try {
			// A failed statement, including one on a missing table, is logged and otherwise
			// ignored.
			db.execSQL(sql, args);
		} catch (Exception e) {
			AppLog.logException(e, "updateSchedule");
		} finally {
			db.close();
		}
	}

	static String now() {
		// Minute resolution, in the device's time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/** Stores a message of a run (an error: notified, shown in red) in the schedule's row. */
	public static void logScheduleResult(Context context, Integer id, String text, String how, int mode) {
		// Always stored as a failure, so the text becomes the error too; how and mode don't change
		// that.
		saveScheduleLog(context, id, text, false);
	}

	/**
	 * The outcome of a run in the schedule's row: the log, and the error ("" after a success,
	 * whose time becomes the last success).
	 */
	public static void saveScheduleLog(Context context, Integer id, String text, boolean success) {
		// On success the error is cleared and the current time becomes the last success. Otherwise
		// the same text fills both the log and the error.
		if (success)
			updateSchedule(context, "update schedule set LastBackupLog = ?, LastBackupError = '', LastSuccessBackup = ? where _id = ?",
					new Object[] { text, now(), id });
		else
			updateSchedule(context, "update schedule set LastBackupLog = ?, LastBackupError = ? where _id = ?",
					new Object[] { text, text, id });
	}

	/** A scheduled run starts: its attempt time is stored and other runs are refused meanwhile. */
	public void writeScheduleStart(Context context, Integer id, int action) {
		// The flag is raised before the row is written, so isSchedulerRunning turns true first.
		schedulerRunning = true;
		setScheduleStatus(context, id.intValue(), action);
	}

	/** A scheduled run ends: once no run is left, new runs are let in and the service stops. */
	public void stopSchedule(Integer id, Context context, int mode) {
		// id is an Integer, so this is List.remove(Object) and removes that id. An int here would
		// remove by position instead.
		MainBackup.schedsList.remove(id);
		// Set even when other runs are still going.
		mainBackup.scheduleFinished = true;
		if (MainBackup.schedsList.isEmpty())
			schedulerRunning = false;
		// The service stops only when the context is a Service and no run is left.
		if (MainBackup.schedsList.isEmpty() && context instanceof Service)
			((Service) context).stopSelf();
	}

	public static boolean isRootMode() {
		return MainBackup.rootMode;
	}

	/** True on AC power (the battery's sticky broadcast). */
	public boolean isOnAcPower(Context ctx) {
		// Registering a null receiver returns the sticky battery Intent without registering
		// anything.
		Intent battery = ctx.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// Only AC counts: USB or wireless charging gives false, and so does a missing battery
		// broadcast.
		return battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) == BatteryManager.BATTERY_PLUGGED_AC;
	}


	// Progress of the running unzip, in percent.
	public int unzipProgress;

	public static boolean tableExists(SQLiteDatabase db, String table) {
		// True only for a table, not a view, with exactly that name.
		return DatabaseUtils.longForQuery(db, "select count(*) from sqlite_master where type='table' and name=?",
				new String[] { table }) > 0;
	}

	/** Makes the folder, empty. */
	public void prepareFolder(String path) {
		// Anything already in the folder is lost.
		deleteFolder(path);
		new File(path).mkdirs();
	}

	/**
	 * The set database inside a set folder or the work folder (the file ending in dbExtension,
	 * named after the device that made it; dbName becomes that name), or "" when there is none.
	 */
	public String findBackupFolder(String setFolder) {
		// The first database name found wins. The listing order is not fixed, so a folder holding
		// two databases may yield either.
		String[] names = new File(setFolder).list();
		if (names != null)
			for (String name : names)
				if (name.endsWith(MainBackup.dbExtension)) {
					// Example: "D.mbp" sets dbName to "D" and returns "D.mbp".
					MainBackup.dbName = name.substring(0, name.length() - MainBackup.dbExtension.length());
					return name;
				}
		return "";
	}

	/**
	 * Reads the meta values (see prepareDatabase) of the set database in the work folder (dbName,
	 * found by findBackupFolder) into MainBackup: the format decides between table config2 and
	 * the old table config.
	 */
	public void prepareRestore(Context ctx) {
		// Reads from tempFolder, so the set's database must already be there, and dbName set,
		// before this runs.
		SQLiteDatabase db = openDatabase(ctx, MainBackup.tempFolder + MainBackup.dbName + MainBackup.dbExtension);
		if (db == null)
			return;
		try {
			// Because getMetaValue defaults to "0", an absent value parses as 0.
			MainBackup.backupSdkVersion = Integer.parseInt(getMetaValue(db, 0));
			MainBackup.backupAppVersion = Integer.parseInt(getMetaValue(db, 1));
			MainBackup.backupVendor = Integer.parseInt(getMetaValue(db, 2));
			MainBackup.backupHtcSenseType = Integer.parseInt(getMetaValue(db, 3));
			MainBackup.backupVersion = Integer.parseInt(getMetaValue(db, 4));
			// The format value also fills buildNumber and backupFormat.
			MainBackup.buildNumber = MainBackup.backupVersion;
			MainBackup.backupFormat = MainBackup.backupVersion;
			MainBackup.backupExtendedCalendar = Integer.parseInt(getMetaValue(db, 5));
			MainBackup.backupSense40 = Integer.parseInt(getMetaValue(db, 6));
		} finally {
			db.close();
		}
	}

	/**
	 * Shows the message for a failed fetch of a set (code 1 or below) and ends its progress and
	 * locks; codes above 1 (bytes fetched) pass.
	 */
	public static void reportResult(Context ctx, long code) {
		// Example: a download of 2048 bytes passes, while 1, 0 and -1 report a failure; -6 picks
		// the missing-metadata message.
		if (code > 1)
			return;
		if (MainBackup.progressDialog != null)
			MainBackup.progressDialog.dismiss();
		// Both locks are released and the dialog dismissed before the message shows.
		WifiLock.release();
		WakeLocks.releaseSecondaryWakeLock(ctx);
		showMessage(ctx, ctx.getString(R.string.Error), ctx.getString(code == -6 ? R.string.MetaDataNotFound : R.string.ErrorGettingSet));
	}

	/** {model, device id}. */
	public String[] getDeviceInfo(Context ctx) {
		return new String[] { Build.MODEL, MainBackup.deviceId };
	}

	public String readTextFile(String path) throws IOException {
		// Reads the whole file at once and decodes it as UTF-8.
		return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
	}

	/** The applications installed on this device. */
	public static List loadAppList(Context ctx) {
		// Flags 0 give the basic ApplicationInfo of every installed package.
		return ctx.getPackageManager().getInstalledApplications(0);
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		try {
			// Only whether the lookup succeeds matters; the info itself is dropped.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
