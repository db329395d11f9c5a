package com.valratro.android.MyBackupPro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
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
import unnamed.AppLog;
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
import unnamed.ShowMessageDialogRunnable;
import unnamed.ShowTextDialogTask;
import unnamed.ShowUpgradeNotesRunnable;
import unnamed.TrustAllSocketFactory;
import unnamed.UpdateProgressRunnable;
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
			HttpResponse response = newHttpClient(timeoutMs).execute(new HttpGet(toUri(url)));
			return EntityUtils.toString(response.getEntity()).trim();
		} catch (Exception e) {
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
		if (reply.equals(""))
			return version;
		String[] parts = reply.split("#%", 2);
		String[] values = parts[0].split(",");
		version[0] = Integer.parseInt(values[0].trim());
		version[1] = Integer.parseInt(values[1].trim());
		MainBackup.pin = values[2];
		mainBackup.showReleaseNotes = Integer.parseInt(values[3].trim());
		MainBackup.password = values[4];
		MainBackup.passwordState = Integer.parseInt(values[5].trim());
		MainBackup.onlineCheckState = 0;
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

	/** An HttpClient on the app's transport helpers: https through TrustAllSocketFactory, retries. */
	DefaultHttpClient newHttpClient(int timeoutMs) {
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", new TrustAllSocketFactory(), 443));
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, timeoutMs);
		HttpConnectionParams.setSoTimeout(params, timeoutMs);
		DefaultHttpClient client = new DefaultHttpClient(new SingleClientConnManager(params, registry), params);
		client.setHttpRequestRetryHandler(new RetryHandler(2, false));
		return client;
	}

	/** The URL with the characters a URI can't hold (spaces in set and app names) quoted. */
	static URI toUri(String url) throws URISyntaxException {
		int colon = url.indexOf(':');
		return new URI(url.substring(0, colon), url.substring(colon + 1), null);
	}

	/**
	 * Posts a file to the upload page as multipart form data: the fields of params, the remote name
	 * as field "f" and the file, with the account's query on the URL. Returns {ok "1"/"0", bytes
	 * stored, state, file number, error text}.
	 */
	public String[] uploadFile(String url, String localPath, String remoteName, Hashtable params, ProgressDialog dialog) {
		String[] values = new String[] { "0", "0", "0", String.valueOf(params.get("filenum")), "" };
		try {
			File file = new File(localPath);
			CancellableMultipartEntity entity = new CancellableMultipartEntity(new ProgressTracker(dialog, file.length()));
			for (Object key : params.keySet())
				entity.addPart(key.toString(), new StringBody(params.get(key).toString(), ContentType.TEXT_PLAIN));
			entity.addPart("f", new StringBody(remoteName, ContentType.TEXT_PLAIN));
			entity.addPart("file", new FileBody(file));
			HttpPost post = new HttpPost(toUri(url + "?" + getAuthQuery()));
			post.setEntity(entity);
			String reply = EntityUtils.toString(newHttpClient(60000).execute(post).getEntity()).trim();
			String[] parts = reply.split(",", 5);
			if (parts.length == 5)
				return parts;
			values[4] = reply;
		} catch (Exception e) {
			AppLog.logException(e, "uploadFile");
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
			if (response.getStatusLine().getStatusCode() != 200) {
				EntityUtils.consume(response.getEntity());
				return -1;
			}
			if (fileName.equals("")) {
				Header disposition = response.getFirstHeader("Content-Disposition");
				fileName = disposition.getValue().replaceAll(".*filename=\"?([^\"]*)\"?.*", "$1");
			}
			new File(folder).mkdirs();
			ProgressTracker tracker = new ProgressTracker(dialog, Math.max(size, 1));
			long received = 0;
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
		return reply.equals("") ? new String[0] : reply.split("\r?\n");
	}

	/** Reads "used,total" bytes of the account's online space into MainBackup. */
	public void requestUsedSpace(String url) {
		String[] values = fetchUrl(url, 10000).split(",");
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
		text.setText(message + context.getString(R.string.FightPiracyMsg));
		layout.addView(text);
		layout.addView(code);
		new AlertDialog.Builder(context).setTitle(context.getString(R.string.Activate)).setView(layout)
				.setPositiveButton(context.getString(R.string.Activate), new ActivationClickListener(this, code, message))
				.setNegativeButton(context.getString(R.string.BuyFromMarket), new MarketClickListener(this)).show();
	}

	/** The order number with only its letters, digits and dashes. */
	public static String sanitizeInput(String input) {
		return input.replaceAll("[^A-Za-z0-9-]", "");
	}

	/** The server accepted the order number: the app counts as licensed. */
	public void completeActivation() throws Exception {
		mainBackup.licenseValid = true;
	}

	/** The used-space text with the Get more space button (ShowTextDialogTask); on the UI thread. */
	public void showUpgradeDialog(Context ctx, String title, String msg) {
		new ShowTextDialogTask(this, ctx, msg, title).run();
	}

	/** A message dialog with linkified text; worker threads may call it. */
	public static void showMessageDialog(Context ctx, String title, String msg) {
		new Handler(Looper.getMainLooper()).post(new ShowMessageDialogRunnable(null, ctx, msg, title));
	}

	/** A message with a button that offers body and subject to the e-mail apps. */
	public void showEmailDialog(Context ctx, String title, String msg, String subject, String body) {
		new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg)
				.setPositiveButton(ctx.getString(R.string.OK), new ShareTextListener(this, body, subject, ctx))
				.setNegativeButton(ctx.getString(R.string.Cancel), null).show();
	}

	/**
	 * Offers the Pro edition: market builds open its market page, the others the purchase page of
	 * the vendor's site in the web dialog.
	 */
	public void showPurchaseDialog(String title, String msg) {
		if (MainBackup.buildMode == ModeConstants2.MODE_MARKET.intValue())
			activity.runOnUiThread(new BuyProDialogTask(this, title, msg));
		else
			activity.runOnUiThread(new ShowBuyProDialogRunnable(this, title, msg, "?" + getUpgradeQuery()));
	}

	/** Shows a message and/or progress (-1: unchanged) on a progress dialog, on the UI thread. */
	public static void updateProgress(ProgressDialog dialog, String message, int max, int progress, MyBackup activity) {
		if (dialog != null && activity != null)
			activity.runOnUiThread(new UpdateProgressRunnable(message, dialog, progress, max));
	}

	// ---- backup of data and of applications & media, schedules (issues 4, 5, 8) ----
	/** What a media list is shown for. */
	public enum operation { backup, restore, view }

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
