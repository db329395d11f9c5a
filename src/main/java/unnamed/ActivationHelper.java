/*
 * Static helpers shared by the app's screens, all driven through the static toolbox activity,
 * which supplies the Context and the UI thread. Work started on background threads reaches the UI
 * by posting small Runnable classes through toolbox.runOnUiThread, while the dialog builders here
 * call show directly. Licensing state lives in the internal_settings table of mytoolbox.db:
 * initSettingsTable creates row 1, saveActivationKey writes a value derived from the device id and
 * secret key, and isSettingActivated compares the stored value against a fresh derivation. Other
 * helpers cover SQLite access, file sizes, process lookup and HTTPS fetches, and most of them log
 * failures and return a default instead of throwing.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.util.Linkify;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valratro.android.MyBackupRoot.R;
import com.valratro.android.MyToolbox.AppItem;
import com.valratro.android.MyToolbox.MyToolbox;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class ActivationHelper {
	private static Runtime runtime = Runtime.getRuntime();
	/**
	 * Activity used as the Context and UI-thread dispatcher by nearly every method here, so it
	 * must be assigned before any of them runs.
	 */
	public static MyToolbox toolbox;

	/**
	 * Lists checked user apps first, then checked system apps, each as "- name" plus a newline;
	 * with nothing checked the result is the empty string.
	 */
	public static String getCheckedAppNames() {
		String result = "";

		for (int i = 0; i < MyToolbox.userApps.length; i++) {
			if (MyToolbox.userApps[i].appChecked) {
				result += ("- " + MyToolbox.userApps[i].displayName + "\n");
			}
		}

		for (int i = 0; i < MyToolbox.systemApps.length; i++) {
			if (MyToolbox.systemApps[i].appChecked) {
				result += ("- " + MyToolbox.systemApps[i].displayName + "\n");
			}
		}

		return result;
	}

	/**
	 * Returns whatever RootChecker2.isRooted reports, and false if that call throws.
	 */
	public static boolean hasNetworkAccess() {
		boolean r = false;
		try {
			r = new RootChecker2().isRooted();
		} catch (Exception e) {
		}

		return r;
	}

	public static void showMessage(String title, String message) {
		toolbox.runOnUiThread(new ScrollMessageTask(message, title));
	}

	public static void showAlertWithListener(String title, String message,
			DismissCallback callback) {
		toolbox.runOnUiThread(new CallbackDialogRunnable(message, title, callback));
	}

	public static void updateProgress(ProgressDialog pd, String message,
			int totalSize, int progress) {
		toolbox.runOnUiThread(new ProgressUpdateRunnable(message, pd, progress,
				totalSize));
	}

	/**
	 * Only Boolean and String values are stored. For any other type, such as an Integer, the
	 * editor is still committed with no change and false is returned.
	 */
	public static boolean putPreference(String key, Object newValue) {
		boolean supportedValue = true;

		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(toolbox).edit();
		if (newValue instanceof Boolean) {
			editor.putBoolean(key, (Boolean) newValue);
		} else if (newValue instanceof String) {
			editor.putString(key, (String) newValue);
		} else {
			supportedValue = false;
		}
		editor.commit();

		return supportedValue;
	}

	/**
	 * Flag 0 is SQLiteDatabase.OPEN_READWRITE, so the file must already exist. The truncate flag
	 * only switches the journal mode, and null comes back on any failure.
	 */
	public static SQLiteDatabase openDatabase(String path, boolean truncate) {
		SQLiteDatabase result = null;

		try {
			result = SQLiteDatabase.openDatabase(path, null, 0);
			if (truncate == true)
				setJournalModeDelete(result);
		} catch (Exception e) {
			Logger.logException(e);
			result = null;
		}

		return result;
	}

	private static void setJournalModeDelete(SQLiteDatabase db) {
		Cursor cursor = null;

		try {
			cursor = db.rawQuery("PRAGMA journal_mode = DELETE", null);
			cursor.moveToFirst();
			@SuppressWarnings("unused")
			String m = cursor.getString(0);
			cursor.close();
		} catch (Exception e) {
			Logger.logException(e);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					Logger.logException(e);
				}
			}
		}
	}

	/**
	 * A null value becomes the bare SQL literal Null. Anything else is wrapped in single quotes
	 * with each inner quote doubled, so it's becomes 'it''s'.
	 */
	public static String quoteSql(String sql) {
		String result = "";
		if (sql == null || sql == "") {
			result = "Null";
		} else {
			result = "'" + sql.replace("'", "''") + "'";
		}

		return result;
	}

	public static long getTotalSize(String path) {
		File f = new File(path);

		// An empty pattern matches every file name, because contains("") is always true.
		return sumFileSizes(f, "");
	}

	/**
	 * A file counts its length only when its name contains filePattern. A directory sums its
	 * children recursively, and an empty or unlistable directory (listFiles returns null) counts
	 * 0.
	 */
	public static long sumFileSizes(File f, String filePattern) {
		long result = 0;

		if (f.isFile() == true) {
			if (f.getName().contains(filePattern)) {
				result = f.length();
			}
		} else {
			File[] flist = f.listFiles();
			if (flist != null && flist.length != 0) {
				for (int i = 0; i < flist.length; i++) {
					result += sumFileSizes(flist[i], filePattern);
				}
			}
		}

		return result;
	}

	public static String[] getSqliteVersion() {
		Cursor cursor = null;
		SQLiteDatabase db = null;
		// Only slot 0 is filled, with the last row's version text; slot 1 stays empty.
		String[] result = { "", "" };
		try {
			// A throwaway in-memory database, so no file is created just to query the library
			// version.
			db = SQLiteDatabase.openOrCreateDatabase(":memory:", null);
			cursor = db.rawQuery("select sqlite_version() AS sqlite_version",
					null);
			if (cursor.moveToFirst()) {
				do {
					result[0] = cursor.getString(0);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Logger.logException(e);
		} finally {
			try {
				cursor.close();
			} catch (Exception e2) {
			}
			try {
				db.close();
			} catch (Exception e2) {
			}
		}

		return result;
	}

	public static String getDeviceId2() {
		// Fifteen-zero fallback returned when the telephony service yields null or the lookup
		// throws.
		String deviceId = "000000000000000";

		try {
			TelephonyManager tm = (TelephonyManager) toolbox
					.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = tm.getDeviceId();
			if (deviceId == null)
				deviceId = "000000000000000";
		} catch (Exception e) {
			Logger.logException(e);
		}

		return deviceId;
	}

	public static int getVersionCode() {
		// Default of 1 is returned when the package lookup fails.
		int result = 1;

		try {
			result = toolbox.getPackageManager().getPackageInfo(
					toolbox.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			Logger.logException(e);
		}

		return result;
	}

	public static String getVersionName() {
		String result = "";

		try {
			result = toolbox.getPackageManager().getPackageInfo(
					toolbox.getPackageName(), 0).versionName;
		} catch (Exception e) {
			Logger.logException(e);
		}

		return result;
	}

	/**
	 * Each package name of a running process is used as the regular expression tested against
	 * packagePattern, so an exact name matches itself. A process whose list matches more than once
	 * adds its pid once per match, so duplicates are possible.
	 */
	public static Vector findRunningPids(String packagePattern) {
		Vector pids = new Vector();

		ActivityManager m = (ActivityManager) toolbox
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningAppProcessInfo> procs = m.getRunningAppProcesses();
		if (procs != null) {
			for (int i = 0; i < procs.size(); i++) {
				String[] pkgList = procs.get(i).pkgList;
				for (int j = 0; j < pkgList.length; j++) {
					if (packagePattern.matches(pkgList[j]) == true) {
						pids.add(Integer.valueOf(procs.get(i).pid));
					}
				}
			}
		}

		return pids;
	}

	public static void killProcessesMatching(String packagePattern) {
		RootChecker2 checker = new RootChecker2();
		Vector pids = findRunningPids(packagePattern);

		// Each pid is sent as a kill command through checker.su.execute, one call per entry,
		// duplicates included.
		for (int i = 0; i < pids.size(); i++) {
			Logger.logDebug("Killing:" + pids.get(i));
			checker.su.execute("kill " + pids.get(i));
		}
	}

	public static AppItem findAppItem(String packageName) {

		AppItem[] localSystemApps = MyToolbox.systemApps;
		AppItem[] userLocalApps = MyToolbox.userApps;

		// System apps match only if they are checked, user apps match whether or not they are
		// checked, and the system list is searched first. Null means no match.
		for (int i = 0; i < localSystemApps.length; i++) {
			if (localSystemApps[i].isChecked()
					&& localSystemApps[i].appPackage.equals(packageName)) {
				return localSystemApps[i];
			}
		}

		for (int i = 0; i < userLocalApps.length; i++) {
			if (userLocalApps[i].appPackage.equals(packageName)) {
				return userLocalApps[i];
			}
		}

		return null;
	}

	public static void startBackgroundCheck() {
		VersionCheckThread t = new VersionCheckThread();

		t.start();
	}

	/**
	 * Does nothing unless activeTab is 0. When updating, it stays on tab 0, sets lastResult to 1
	 * and prefixes the pending message with the no-authentication error. Otherwise viewMode
	 * decides the outcome: 0 moves to tab 1 and stores the activation key, 1 only moves to tab 1,
	 * and 2 stays on tab 0 and posts EmptyMessageRunnable2.
	 */
	public static void checkLicenseState() {
		if (MyToolbox.activeTab == 0) {

			if (MyToolbox.updating) {
				MyToolbox.activeTab = 0;
				MyToolbox.lastResult = 1;

				MyToolbox.pendingMessage = toolbox
						.getString(R.string.ErrorNoAuthentication)
						+ "\n\n"
						+ MyToolbox.pendingMessage;
			} else if (MyToolbox.viewMode == 0) {
				MyToolbox.activeTab = 1;

				try {
					saveActivationKey();
				} catch (Exception e) {
					Logger.logException(e);
					showMessage(toolbox.getString(R.string.Error),
							e.getMessage());
				}
			} else if (MyToolbox.viewMode == 1) {
				MyToolbox.activeTab = 1;
			} else if (MyToolbox.viewMode == 2) {
				MyToolbox.activeTab = 0;

				toolbox.runOnUiThread(new EmptyMessageRunnable2());
			}
		}
	}

	public static void showFightPiracyDialog(String prefix) {

		LinearLayout pl = new LinearLayout(toolbox);
		pl.setOrientation(LinearLayout.VERTICAL);

		TextView tx = new TextView(toolbox);
		EditText et = new EditText(toolbox);

		tx.setAutoLinkMask(Linkify.ALL);

		tx.setText(prefix + toolbox.getString(R.string.FightPiracyMsg));

		// Key entry is handled by ActivationKeyListener and capped at 15 characters. The Activate
		// button's listener receives this field and the prefix.
		et.setKeyListener(new ActivationKeyListener());
		et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });

		pl.addView(tx, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		pl.addView(et, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		AlertDialog.Builder builder = new AlertDialog.Builder(toolbox);
		builder.setView(pl);

		builder.setTitle(toolbox.getString(R.string.Activate));
		builder.setPositiveButton(toolbox.getString(R.string.Activate),
				new ActivationClickListener2(et, prefix));
		builder.setNeutralButton(toolbox.getString(R.string.BuyFromMarket),
				new BuyMtbClickListener());

		builder.show();
	}

	/**
	 * Returns 1 only when the value in row 1 equals decodeWithKey(deviceId, secretKey) computed
	 * now. It returns 0 when they differ, when the row or table is missing, or on any exception.
	 * With several rows the last one read wins.
	 */
	public static int isSettingActivated(String dbFileName) {
		int result = 0;
		Cursor c = null;
		String value = "";
		SQLiteDatabase db = null;

		try {
			db = openOrCreateDb(toolbox, dbFileName);

			String sql = "Select * from internal_settings where _id = 1;";
			c = db.rawQuery(sql, null);

			int index_value = c.getColumnIndex("value");

			if (c.moveToFirst()) {
				do {
					value = c.getString(index_value);
				} while (c.moveToNext());
			}

			String localHparam = decodeWithKey(MyToolbox.deviceId,
					MyToolbox.secretKey);

			if (localHparam.equals(value)) {
				result = 1;
			}
		} catch (Exception e) {
			Logger.logException(e);
		} finally {
			try {
				c.close();
			} catch (Exception e2) {
			}
			try {
				db.close();
			} catch (Exception e2) {
			}
		}

		return result;
	}

	/**
	 * Writes the same derived value that isSettingActivated compares against, so once this
	 * succeeds, later checks with an unchanged deviceId and secretKey return 1. With dbFile 1, the
	 * name is opened through the app context.
	 */
	public static void saveActivationKey() {
		SQLiteDatabase db = null;

		try {
			String hparam = decodeWithKey(MyToolbox.deviceId,
					MyToolbox.secretKey);

			updateSettingValue("mytoolbox.db", 1, 1, hparam);
		} catch (Exception e) {
			Logger.logException(e);
			throw e;
		} finally {
			try {
				db.close();
			} catch (Exception e2) {
			}
		}
	}

	/**
	 * Returns the output of StringCipher.encrypt on source, keyed with secret, or an empty string
	 * if construction or encryption throws.
	 */
	public static String decodeWithKey(String source, String secret) {
		String result = "";
		try {
			StringCipher rc4 = new StringCipher(secret);

			result = rc4.encrypt(source);
		} catch (Exception e) {
			Logger.logException(e);
		}

		return result;
	}

	/**
	 * dbFile 0 treats folder as a full path opened with openOrCreateDbOrThrow, and 1 opens it by
	 * name in the app's database directory. Any other value leaves db null, so execSQL throws and
	 * the error is only logged.
	 */
	private static void updateSettingValue(String folder, int dbFile,
			int itemId, String newValue) {
		SQLiteDatabase db = null;

		try {
			if (dbFile == 0) {
				db = openOrCreateDbOrThrow(folder);
			} else if (dbFile == 1) {
				db = openOrCreateDb(toolbox, folder);
			}

			String sql = "update internal_settings set value="
					+ quoteSql(newValue) + " where _id = " + itemId;
			db.execSQL(sql);
		} catch (Exception e) {
			Logger.logException(e);
		} finally {
			try {
				db.close();
			} catch (Exception e2) {
			}
		}
	}

	/**
	 * Can safely run again. CREATE TABLE fails once the table exists, and inserting row 1 fails
	 * once that key is present; both errors are printed and ignored, and the finally block closes
	 * the database.
	 */
	public static void initSettingsTable() throws Exception {
		SQLiteDatabase db = openOrCreateDb(toolbox, "mytoolbox.db");
		if (db == null) {
			throw new Exception(toolbox.getString(R.string.ErrorOpenDB));
		}

		try {
			String sql = "CREATE TABLE internal_settings (_id INTEGER PRIMARY KEY, value TEXT)";

			db.execSQL(sql);
		} catch (Exception e) {

			System.out.print(e);
		}

		try {
			String sql_ = "insert into internal_settings values(1, '')";

			db.execSQL(sql_);
		} catch (Exception e) {

			System.out.print(e);

			return;
		} finally {
			db.close();
		}
	}

	/**
	 * Opens or creates the named database in the app's private database directory (mode 0), forces
	 * DELETE journal mode, and returns null on failure.
	 */
	public static SQLiteDatabase openOrCreateDb(Context ctx, String localPath) {
		SQLiteDatabase result = null;

		try {
			result = ctx.openOrCreateDatabase(localPath, 0, null);
			setJournalModeDelete(result);
		} catch (Exception e) {
			Logger.logException(e);
		}

		return result;
	}

	public static SQLiteDatabase openOrCreateDbOrThrow(String localPath)
			throws Exception {
		SQLiteDatabase result = null;

		try {
			result = SQLiteDatabase.openOrCreateDatabase(localPath, null);
			setJournalModeDelete(result);
		} catch (Exception e) {
			Logger.logException(e);

			// On failure, an unmounted external storage state is reported with a combined
			// localized message; otherwise the original exception is rethrown.
			String xstate = Environment.getExternalStorageState();

			if (xstate.equalsIgnoreCase(Environment.MEDIA_MOUNTED) == false) {
				throw new Exception(toolbox.getString(R.string.ErrorOpenDB)
						+ "\n\n"
						+ toolbox.getString(R.string.ExternalStorageNotMounted));
			} else {
				throw e;
			}
		}

		return result;
	}

	/**
	 * Produces u=<deviceId>&ty=<launchMode>&v=<platformType>&md=<deviceModel>, with values
	 * concatenated as they are.
	 */
	public static String buildQueryParams() {
		String queryParams = "u=" + MyToolbox.deviceId;
		queryParams += ("&ty=" + MyToolbox.launchMode);
		queryParams += ("&v=" + MyToolbox.platformType);
		queryParams += ("&md=" + MyToolbox.deviceModel);

		return queryParams;
	}

	public static String fetchUrlContent(String location, int timeoutInMs) {
		String result = "";
		BufferedInputStream bufferedInternetStream = null;
		InputStream stream = null;

		try {

			// The three-argument URI constructor takes location as the scheme-specific part, so
			// callers pass a form like //host/path?query, and characters not legal in a URI are
			// quoted.
			URI uri = new URI("https", location, null);

			URL url = uri.toURL();

			HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
			// Only the connection step is bounded by timeoutInMs. Both cache switches and both
			// no-cache headers ask for a fresh response instead of a cached one.
			con.setConnectTimeout(timeoutInMs);
			con.setUseCaches(false);
			con.setDefaultUseCaches(false);
			con.setRequestProperty("Cache-Control", "no-cache");
			con.setRequestProperty("Pragma", "no-cache");

			con.connect();
			stream = con.getInputStream();
			bufferedInternetStream = new BufferedInputStream(stream);
			// Starts at 50 bytes and grows as needed while the body is read one byte at a time
			// until -1 signals the end.
			ByteArrayBuffer baf = new ByteArrayBuffer(50);

			while (true) {
				int currentByte = bufferedInternetStream.read();
				if (currentByte == -1) {
					break;
				}

				baf.append((byte) currentByte);
			}

			// Bytes are decoded with the platform default charset; any failure above leaves the
			// result empty.
			result = new String(baf.toByteArray());
		} catch (Exception e) {
			Logger.logException(e);
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException ex) {
				}
			}

			if (bufferedInternetStream != null) {
				try {
					bufferedInternetStream.close();
				} catch (IOException ex) {
				}
			}
		}

		return result;
	}

	public static void notifyOnUi(boolean showUpgradeMessage) {
		toolbox.runOnUiThread(new UpgradeNotesRunnable(showUpgradeMessage));
	}

	// Picks a random 10-digit value that is not yet used in the given column.
	public static String generateUniqueId(SQLiteDatabase db, String key,
			String tableName, String fieldName) {

		Cursor cu = null;

		if (key == null || key.equals("")) {
			boolean found = false;
			while (found == false) {
				long randomValue = (long) Math.floor(Math.random() * 9E09)
						+ 1000000000L;

				String sql1 = "SELECT * FROM " + tableName + " WHERE "
						+ fieldName + "='" + String.valueOf(randomValue) + "'";

				cu = db.rawQuery(sql1, null);
				if (cu.moveToFirst() == false) {
					cu.close();
					found = true;

					key = "" + randomValue;
				} else {
					cu.close();
				}
			}
		}

		return key;
	}

	/**
	 * Returns true only on the last branch: installed is set, selectedTab is not 1, firstRun is
	 * set, the case of launchMode 3 on tab 0 does not apply, and hasSelectedApps is true. Every
	 * other branch shows a dialog or message and returns false.
	 */
	public static boolean checkAccessAllowed() {
		boolean allowAccessToApps = false;

		if (MyToolbox.installed == false) {

			showBuyProDialog(toolbox.getString(R.string.MBPRootStartupMsgTtl),
					toolbox.getString(R.string.MBPRootStartupMsg));
		} else {
			if (MyToolbox.selectedTab == 1) {

				showUpgradeDialog(MyToolbox.instance.getString(R.string.Upgrade),
						MyToolbox.instance.getString(R.string.NewerVersionInstallIt));
			} else {
				if (MyToolbox.firstRun == false) {

					showBuyDialog(MyToolbox.instance.getString(R.string.Info),
							MyToolbox.instance.getString(R.string.LicneseNotValid));
				} else {
					if (MyToolbox.launchMode == 3
							&& MyToolbox.activeTab == 0) {

						if (MyToolbox.updating) {

							String title;
							String msg;
							title = toolbox.getString(R.string.Notes);
							msg = MyToolbox.pendingMessage;

							showMessageOnUi(title, msg);
						} else {
							showFightPiracyDialog("");
						}
					} else {

						if (MyToolbox.hasSelectedApps()) {
							allowAccessToApps = true;
						}
					}
				}
			}
		}

		return allowAccessToApps;
	}

	public static void showUpgradeDialog(String title, String message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(toolbox);

		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(toolbox.getString(R.string.Yes),
				new MarketUpgradeClickListener());
		builder.setNeutralButton(toolbox.getString(R.string.No),
				new DismissListener2());

		builder.show();
	}

	public static void startNetworkThread() {
		new ActivationCheckThread().start();
	}

	public static void showDialogOnUi(String title, String url) {
		toolbox.runOnUiThread(new WebDialogRunnable(title, url));
	}

	/**
	 * Any exception while building or showing the dialog is swallowed, so on failure nothing
	 * appears.
	 */
	public static void showBuyDialog(String title, String message) {
		try {

			LinearLayout layout = new LinearLayout(toolbox);
			layout.setOrientation(LinearLayout.VERTICAL);

			ScrollView sc = new ScrollView(toolbox);
			TextView tx = new TextView(toolbox);
			tx.setAutoLinkMask(Linkify.ALL);
			tx.setText(message);
			sc.addView(tx);

			layout.addView(sc, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			AlertDialog.Builder builder = new AlertDialog.Builder(toolbox);
			builder.setView(layout);

			builder.setTitle(title);
			builder.setPositiveButton(toolbox.getString(R.string.Buy),
					new BuyClickListener());
			builder.setNegativeButton(toolbox.getString(R.string.OK),
					new DismissOnClickListener());

			builder.show();
		} catch (Exception e) {

		}
	}

	public static void showMessageOnUi(String message, String title) {
		toolbox.runOnUiThread(new TextDialogRunnable(title, message));
	}

	/**
	 * Same layout as showBuyDialog, with an extra neutral button that opens BuyMtbClickListener.
	 */
	public static void showBuyProDialog(String title, String message) {
		try {

			LinearLayout layout = new LinearLayout(toolbox);
			layout.setOrientation(LinearLayout.VERTICAL);

			ScrollView sc = new ScrollView(toolbox);
			TextView tx = new TextView(toolbox);
			tx.setAutoLinkMask(Linkify.ALL);
			tx.setText(message);
			sc.addView(tx);

			layout.addView(sc, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			AlertDialog.Builder builder = new AlertDialog.Builder(toolbox);
			builder.setView(layout);

			builder.setTitle(title);
			builder.setPositiveButton(toolbox.getString(R.string.BuyPro),
					new BuyClickListener());
			builder.setNeutralButton(toolbox.getString(R.string.BuyMTB),
					new BuyMtbClickListener());
			builder.setNegativeButton(toolbox.getString(R.string.OK),
					new DismissOnClickListener());

			builder.show();
		} catch (Exception e) {

		}
	}

	/**
	 * Deletes any existing file and writes the text with the platform default charset. Returns the
	 * absolute path on success, or an empty string if anything fails.
	 */
	public static String writeTextFile(String path, String text) {
		String result = "";
		BufferedWriter out = null;
		try {
			File f = new File(path);
			if (f.exists()) {
				f.delete();
			}
			FileWriter fw = new FileWriter(f);
			out = new BufferedWriter(fw);
			out.write(text);
			out.close();

			result = f.getAbsolutePath();
		} catch (Exception e) {
			try {
				if (out != null)
					out.close();
			} catch (Exception e2) {
			}
		}
		return result;
	}
}
