package com.valratro.android.MyBackupPro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import java.util.List;

import com.valratro.android.MyBackupRoot.R;

import unnamed.AppLog;
import unnamed.DismissFinishListener;
import unnamed.MarketRedirectListener;
import unnamed.ModeConstants2;

/**
 * The controller of the main screen. The scheduler builds it too, with no activity, on a worker
 * thread: the constructor makes no Handler and no view.
 */
public class MainBackup {

	// Edition of a fresh, unactivated install: the market build whose licence is checked at start.
	public static int versionType = 0;
	public static int edition = 0;
	public static int licenseType = 0;
	public static int appType = 0;
	public static int buildMode = ModeConstants2.MODE_MARKET.intValue();

	public static int sdkVersion = Build.VERSION.SDK_INT;
	public static String model = Build.MODEL;
	public static String device = Build.DEVICE;
	public static String androidPhoneType = Build.MANUFACTURER;
	// The contacts provider in use: the ContactsContract one from SDK 5 on.
	public static String providerType = sdkVersion >= 5 ? "ContactsContract" : "Contacts";
	public static String version;
	public static String deviceId;
	public static int onlineCheckState;
	public static int passwordState;
	public static boolean autoBackupOnLaunch;
	public static String c2dmSender = "";
	// The vendor's server: "http:" + the "serverAddress" setting ("//host:port").
	public static String siteUrl;
	public static String serverUrl;
	public static String serverPath = "MyBackupService";
	public static String pin = "";
	public static String password = "";
	public static String startupPath = "";
	public static String marketPackage = "com.valratro.android.MyBackupRoot";
	public static String marketPackageName = marketPackage;
	public static ProgressDialog progressDialog;

	public static boolean bbWarningEnabled;
	public static boolean bbInstalled;
	public static boolean bbOutOfDate;
	public static String bbInstalledVersion = "";
	public static String bbMinVersion = "";

	// Mirrors of the preferences (Options copies changes into them).
	public static boolean useRoot;
	public static boolean useBusyBox = true;
	public static boolean loadIcons = true;
	public static boolean wifiOnly;
	public static boolean runScheduleOnAcOnly;
	public static boolean connectWhenRoaming;
	public static boolean rootAvailable;
	// Online backup of applications: unlocked by a licence reply that carries it.
	public static int onlineAppBackup = 0;

	public static String basePath;
	public static String backupPath;

	public Utilities utilities;
	public Context context;
	public MyBackup activity;
	public Integer scheduleId;
	public boolean licenseValid;
	public int forceUpgrade;
	public boolean networkTimedOut;
	public int networkStatus;
	public String releaseNotes;
	public int showReleaseNotes;
	public String upgradeSitePath;
	public WebView webView;
	public AlertDialog.Builder webDialogBuilder;
	public boolean webDialogShown;

	public MainBackup(Context context, MyBackup activity, Integer scheduleId) {
		this.context = context;
		this.activity = activity;
		this.scheduleId = scheduleId;
		utilities = new Utilities(context);
		utilities.activity = activity;
		utilities.mainBackup = this;
		deviceId = Utilities.getDeviceId(context);
		version = String.valueOf(Utilities.getInstalledVersionCode(context));
		loadPreferences(context);
		upgradeSitePath = siteUrl.substring("http:".length()) + "/Upgrade/";
		upgradeUrl = upgradeSitePath + "GetMoreSpace.aspx";
		upgradeUrlParameter = deviceId;
	}

	/** Loads the preferences and the folders derived from them into the static fields. */
	static void loadPreferences(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		useRoot = sp.getBoolean("useRoot", false);
		useBusyBox = sp.getBoolean("useBusyBox", true);
		loadIcons = sp.getBoolean("loadIcons", true);
		wifiOnly = sp.getBoolean("wifionly", false);
		runScheduleOnAcOnly = sp.getBoolean("runSchedonAConly", false);
		connectWhenRoaming = sp.getBoolean("connectWhenRoaming", false);
		AppLog.enabled = sp.getBoolean("debug", false);
		siteUrl = "http:" + sp.getString("serverAddress", "//localhost:8087");
		serverUrl = siteUrl;
		basePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		backupPath = sp.getString("optionBackupLocation", basePath + "/valratro/MyBackup");
		if (!backupPath.endsWith("/"))
			backupPath = backupPath + "/";
	}

	/** Options checked that the new backup location exists: the folders follow it. */
	public static void backupLocationChanged(Options o) {
		loadPreferences(o);
	}

	/**
	 * The licence check answered "not valid": the user may go to the market page or close the
	 * app; the main actions stay refused (Utilities.isReady).
	 */
	public static void start(MyBackup b) {
		new AlertDialog.Builder(b).setCancelable(false)
				.setTitle(b.getString(R.string.Info))
				.setMessage(b.getString(R.string.LicneseNotValid))
				.setPositiveButton(b.getString(R.string.Buy), new MarketRedirectListener(b.mainBackup))
				.setNegativeButton(b.getString(R.string.Close), new DismissFinishListener(b.mainBackup))
				.show();
	}

	// ---- network, account, settings, logs, store (issues 3, 10) ----

	// Used and total bytes of the account's online space (GetUsedOnlineSpace.aspx).
	public static long onlineSpaceUsed;
	public static long onlineSpaceTotal;
	// Between the account folder, the set and the file in the server's file names.
	public static String pathSeparator = "/";
	// Set to stop a running upload.
	public static volatile boolean backupCancelled;
	// The "d" value of the Get more space page.
	public static String upgradeUrlParameter;
	// The Get more space page ("//host..."), opened with "http:" in front.
	public String upgradeUrl;
	// The licence page's answer to an order number (0 activated, 1 already, 2 refused) and the state.
	public int activationResult = -1;
	public int activationState;
	// The integration apps the Integration dialog lists (AppCatalog, sorted by name); not the
	// static appItems of the backup lists.
	public List<AppItem> integrationApps;

	// ---- backup of data and of applications & media, schedules (issues 4, 5, 8) ----
	// Ticked entries of the media lists (MediaExpandableAdapter); reset per run.
	public static int appCount;
	public static int photoCount;
	public static int musicCount;
	public static int videoCount;
	public static int dataCount;
	public static boolean appsSelected;
	// The installed applications of the apps & media list (LoaderThread).
	public static AppItem[] appItems;

	// ---- restore, manage, view (issues 6, 7) ----

	// ---- toolbox (issue 9) ----
	// Handed to the toolbox as its "localTempPath".
	public static String localTempPath;
}
