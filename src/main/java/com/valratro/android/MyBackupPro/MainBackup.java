/*
 * Keeps the app's shared state in static fields: preferences, device facts, server addresses,
 * folders, media lists, and restore and schedule progress. Each instance adds the per-run state of
 * one screen or scheduled run. The constructor wires a fresh Utilities to itself, reads the device
 * id and version, and calls loadPreferences, which derives the folders through setBackupFolders.
 * Other classes then read and write these fields directly, so a value one run leaves behind is
 * what the next run sees.
 */
package com.valratro.android.MyBackupPro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import java.util.List;

import com.valratro.android.MyBackupRoot.R;

import unnamed.AppLog;
import unnamed.BackupRecord;
import unnamed.DismissFinishListener;
import unnamed.MarketRedirectListener;
import unnamed.ModeConstants2;
import unnamed.NonCancelableDialogBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The controller of the main screen. The scheduler builds it too, with no activity, on a worker
 * thread: the constructor makes no Handler and no view.
 */
public class MainBackup {

	// Edition of a fresh, unactivated install: the market build whose licence is checked at start.
	public static int versionType = 0;
	/**
	 * Sent as "ty" in getVersionQuery.
	 */
	public static int edition = 0;
	public static int licenseType = 0;
	public static int appType = 0;
	public static int buildMode = ModeConstants2.MODE_MARKET.intValue();

	/**
	 * The Build values are read once, when the class loads.
	 */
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
	/**
	 * loadPreferences sets this equal to siteUrl. The upload and meta calls build their addresses
	 * from it plus serverPath.
	 */
	public static String serverUrl;
	public static String serverPath = "MyBackupService";
	/**
	 * Filled from the version page by fetchCurrentVersion, and sent with password in every query
	 * that getAuthQuery builds.
	 */
	public static String pin = "";
	public static String password = "";
	public static String startupPath = "";
	public static String marketPackageName = "com.valratro.android.MyBackupRoot";
	/**
	 * The progress dialog of the running job; reportResult dismisses it when fetching a set fails.
	 */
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
	/**
	 * completeActivation sets it. isReady and isLicensed read it, and the main actions wait on it.
	 */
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

	/**
	 * Wires the Utilities helper to this controller and to the activity before anything calls
	 * through it. The activity is null when the scheduler builds the controller.
	 */
	public MainBackup(Context context, MyBackup activity, Integer scheduleId) {
		this.context = context;
		this.activity = activity;
		this.scheduleId = scheduleId;
		utilities = new Utilities(context);
		utilities.activity = activity;
		utilities.mainBackup = this;
		// deviceId must be set before loadPreferences, because setBackupFolders copies it into
		// backupName, which names both the meta database and the online account folder.
		deviceId = Utilities.getDeviceId(context);
		version = String.valueOf(Utilities.getInstalledVersionCode(context));
		loadPreferences(context);
		filesFolder = context.getFilesDir().getPath();
		// -1, which the main screen passes, means no schedule. A schedule's id reads its name,
		// which is field 12 of getScheduleFields.
		if (scheduleId.intValue() >= 0)
			scheduleName = utilities.getScheduleFields(scheduleId.intValue())[12];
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
		// Debug logging follows the "debug" preference on every reload.
		AppLog.enabled = sp.getBoolean("debug", false);
		// The setting holds the address without its scheme, so "http:" goes in front; serverUrl
		// starts equal to it.
		siteUrl = "http:" + sp.getString("serverAddress", "//localhost:8087");
		serverUrl = siteUrl;
		basePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		backupPath = sp.getString("optionBackupLocation", basePath + "/valratro/MyBackup");
		// Guarantees the trailing slash that setBackupFolders relies on. Example: "/mnt/x" becomes
		// "/mnt/x/", so localFolder is "/mnt/x/AppsMedia/" and not "/mnt/xAppsMedia/".
		if (!backupPath.endsWith("/"))
			backupPath = backupPath + "/";
		// Must come after basePath and backupPath, since the folders are built from them.
		setBackupFolders();
		// The export folder stays under the storage root whatever backup location is set.
		exportDirectory = basePath + "/valratro/MyBackup/html/";
	}

	/** Options checked that the new backup location exists: the folders follow it. */
	public static void backupLocationChanged(Options o) {
		// Reloads every preference, not only the location, so the folders and all other mirrored
		// settings are read afresh.
		loadPreferences(o);
	}

	/**
	 * The licence check answered "not valid": the user may go to the market page or close the
	 * app; the main actions stay refused (Utilities.isReady).
	 */
	public static void start(MyBackup b) {
		// The dialog can't be cancelled, so the user must choose either the market page or closing
		// the app.
		new AlertDialog.Builder(b).setCancelable(false)
				.setTitle(b.getString(R.string.Info))
				.setMessage(b.getString(R.string.LicneseNotValid))
				.setPositiveButton(b.getString(R.string.Buy), new MarketRedirectListener(b.mainBackup))
				.setNegativeButton(b.getString(R.string.Close), new DismissFinishListener(b.mainBackup))
				.show();
	}

	// Used and total bytes of the account's online space (GetUsedOnlineSpace.aspx).
	public static long onlineSpaceUsed;
	/**
	 * requestUsedSpace fills both figures only from a two-part reply.
	 */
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

	// Folders: the work folder the sets are built in, the folder a finished zip waits in, the
	// local root of the apps & media sets (one folder per set) and the folder of the data sets
	// (<name>.zip). The set's database is <work folder><device id><dbExtension>.
	public static String tempFolder;
	public static String zipFolder;
	public static String localFolder;
	public static String dataPath;
	/**
	 * Also the suffix that getLatestFile and findBackupFolder look for when they pick a set's
	 * database out of a folder.
	 */
	public static String dbExtension = ".mbp";
	// Account folder of the online sets (the device id).
	public static String backupName;
	// Format of the sets this build writes (meta value 4).
	public static int formatVersion = 262;
	public static boolean localBackupEnabled = true;
	public static boolean onlineBackupEnabled = true;
	public static boolean storageUnavailable;
	public static int authenticationState;
	public static int accountCheck;
	public static int checkedItemCount;
	public static int deviceType;
	public static int deviceHtcSenseType;
	public static int deviceSense40;
	public static int extendedCalendar;
	public static int myContactCardFlag;
	public static int passwordVisibility;
	public static int onlineMediaOption;
	// Root is available and allowed (useRoot): system apps and app data are backed up.
	public static boolean rootMode;
	public static boolean backupExternalMedia = true;
	public static boolean loadThumbnails;
	public static boolean showThumbnails;
	public static boolean saveIcons;
	public static Thread backupThread;
	// Online space this run sent.
	public static long usedSpace;
	/**
	 * These lists are static, so there is one photo, music and video list per process, shared by
	 * every MainBackup.
	 */
	public static List<PhotoItem> photoList = new ArrayList<PhotoItem>();
	public static List<MusicItem> musicList = new ArrayList<MusicItem>();
	public static List<VideoItem> videoList = new ArrayList<VideoItem>();
	// The data items of the item list and the ticked positions.
	public List<AppItem> appItems = new ArrayList<AppItem>();
	/**
	 * Keyed by the item's position in appItems, not by its AppID. getItemList replaces both
	 * together.
	 */
	public Map<Integer, Boolean> checkedItems = new HashMap<Integer, Boolean>();
	public boolean expired;

	// Restore's side of the sets the writers' files name (the restore sets these).
	public static volatile boolean restoreCancelled;
	// The folder a data set is built in and read back from.
	public static String backupDir;
	public static String restoreFolder = "";
	public static String restoreMessage = "";
	public static String storageRoot;
	/**
	 * Set by the constructor to the app's private files folder.
	 */
	public static String filesFolder;
	public static List externalAppsRestore;
	public static int appBeingRestored;
	public static int buildNumber;
	public static int backupSdkVersion;
	public static int backupFormat;
	public static int backupExtendedCalendar;
	// Schedules: the database version of mybackup.db, the runs in progress, the keep count of the
	// running schedule, and what its unattended pass found new.
	public static int dbVersion = 1;
	/**
	 * Ids of the scheduled runs still going. stopSchedule removes one and, once the list is empty,
	 * lets new runs in.
	 */
	public static List<Integer> schedsList = new ArrayList<Integer>();
	public static int maxFiles;
	public static int processedCount;
	public static boolean remoteBackupRunning;
	public static AppItem[] selectedApps;
	public static List scheduledPhotos;
	public static List newMusicItems;
	public static List scheduledVideos;
	/**
	 * Filled by the constructor from the schedule's row; stays "" on the main screen.
	 */
	public String scheduleName = "";
	public List<AppItem> scheduledApps;
	public boolean scheduleFailed;
	// The log of a scheduled run's passes so far (BackupOperation writes it after the last).
	public String scheduleLog = "";
	public boolean scheduleStopped;
	public boolean scheduleFinished;
	public int maxWeeklyFiles = 10;
	public int defaultDailyFiles = 5;

	/** The folders under the storage root and the backup location. */
	static void setBackupFolders() {
		// The work and zip folders sit under the storage root, while the set folders follow
		// backupPath, which loadPreferences ends with "/".
		tempFolder = basePath + "/valratro/MyBackup/temp/";
		zipFolder = basePath + "/valratro/MyBackup/zip/";
		localFolder = backupPath + "AppsMedia/";
		dataPath = backupPath + "Data/";
		// backupName is the device id, so the meta database name and the online account folder
		// both derive from it.
		backupName = deviceId;
		storageRoot = basePath;
	}

	/** Tests again whether the external storage is mounted. */
	public static void checkStorage(Context context) {
		// Any state other than mounted, read-only included, marks storage as unavailable.
		storageUnavailable = !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** The local / online chooser; the listener gets 0 for local storage, 1 for online. */
	public static void showTargetDialog(Context context, String title, DialogInterface.OnClickListener listener) {
		// The order of the items fixes the listener's which argument: 0 is Local, 1 is Online.
		new NonCancelableDialogBuilder(context).setTitle(title)
				.setItems(new String[] { context.getString(R.string.Local), context.getString(R.string.Online) }, listener)
				.show();
	}

	// Ticked entries of the media lists (MediaExpandableAdapter); reset per run.
	public static int appCount;
	public static int photoCount;
	public static int musicCount;
	public static int videoCount;
	public static int dataCount;
	// The installed applications of the apps & media list (LoaderThread).
	public static AppItem[] installedApps;

	// The sets of the set picker (name, size, kind 0 zip / 1 folder) and those ticked for deletion.
	public String[] setNames;
	public BackupRecord[] backupEntries;
	public boolean[] selectedSets;
	// The picked set (its name is restoreFolder).
	public long selectedBackupSize;
	public int selectedBackupType;
	// The folder last listed for sets.
	public static String currentLocationPath = "";
	// The items of a data set (config2): names, ticks, and for View their ids and names.
	public String[] appItemTypes;
	public boolean[] selectedItems;
	public int[] configIds;
	public String[] configTypes;
	public static int selectedCount;
	// A third-party item's file was missing from the set.
	public boolean fileNotFound;
	// The restore worker that Back on its progress interrupts.
	public static Thread workerThread;
	// The picked set's database is <tempFolder><dbName><dbExtension>, dbName being the id of the
	// device that made it; View writes its pages to exportDirectory.
	public static String dbName = "";
	/**
	 * Set by loadPreferences to the html folder under the storage root.
	 */
	public static String exportDirectory;
	// What the set's meta table tells of the backup and its device (prepareRestore).
	public static int backupVersion;
	public static int backupAppVersion;
	public static int backupVendor;
	public static int backupHtcSenseType;
	public static int backupSense40;
	public static int contactCardInBackup;
	// This device's contact card (HTC): supported, and restored along with the contacts.
	public static int contactCardSupported;
	public static int contactCardEnabled;
	public static int htcRestoreEnabled;
	// Passed as readApps' reInstall (unused there).
	public static boolean appsFolder;
	public static List selectedAppList;

	/**
	 * True for files and folders alike.
	 */
	public static boolean pathExists(String path) {
		return new java.io.File(path).exists();
	}

	// Handed to the toolbox as its "localTempPath".
	public static String localTempPath;
	// 2: the toolbox's actions need the separate MyToolbox package installed ("isInstalled").
	public static int backupMode = 0;
}
