/*
 * Drives the settings screen, the main screen's menu items and the splash activity in Robolectric.
 * It checks that preference edits are copied into MainBackup's static fields, that the expected
 * dialogs appear, and that each action starts an intent carrying the expected data. Most tests
 * begin with AccountJobsTest.start and reach Options through openSettings, so each settings test
 * sees the state that start left. Posted UI work is drained by idling the main looper, and results
 * from other threads are awaited with AccountJobsTest.until.
 */
package com.valratro.android.MyBackupPro;

import static com.valratro.android.MyBackupPro.AccountJobsTest.showing;
import static com.valratro.android.MyBackupPro.AccountJobsTest.start;
import static com.valratro.android.MyBackupPro.AccountJobsTest.texts;
import static com.valratro.android.MyBackupPro.AccountJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valratro.android.MyBackupRoot.R;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import mobiroostore.LibraryServer;
import unnamed.LibraryResponse;
import unnamed.MobirooSplashActivity;

/** Settings opened from the main screen, the debug log, Buy Pro and the Mobiroo splash. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndStoreTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Opens Settings from the main screen's menu. */
	static Options openSettings(MyBackup backup) {
		shadowOf(backup).clickMenuItem(MyBackup.MENU_SETTINGS);
		// clickMenuItem only records the start request, and getNextStartedActivity takes that
		// intent off the queue. The check below fails early if the menu item opened anything but
		// Options.
		Intent intent = shadowOf(backup).getNextStartedActivity();
		assertEquals(Options.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(Options.class, intent).setup().get();
	}

	@Test
	public void changedPreferencesReachMainBackup() throws Exception {
		// setChecked writes to the default shared preferences without any click. The assertions
		// show that the app copies both values into MainBackup's statics from that write alone.
		Options options = openSettings(start());
		((CheckBoxPreference) options.findPreference("wifionly")).setChecked(true);
		((CheckBoxPreference) options.findPreference("loadIcons")).setChecked(false);
		assertTrue(MainBackup.wifiOnly);
		assertFalse(MainBackup.loadIcons);
	}

	@Test
	public void missingBackupLocationIsRefusedAndResetAndAnExistingOneAdopted() throws Exception {
		MyBackup backup = start();
		// The current path is created on disk so it counts as a valid location. Its value is kept
		// to check that a refused entry restores it.
		new File(MainBackup.backupPath).mkdirs();
		String old = MainBackup.backupPath;
		Options options = openSettings(backup);
		EditTextPreference location = (EditTextPreference) options.findPreference("optionBackupLocation");
		// The click listener runs first, in the order of a real tap opening the edit box, before
		// the text is set.
		location.getOnPreferenceClickListener().onPreferenceClick(location);
		location.setText("/no/such/folder");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(backup.getString(R.string.LocalPathError), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The refused path is undone in two places: the stored preference and the static path both
		// hold the old value again.
		assertEquals(old, PreferenceManager.getDefaultSharedPreferences(options).getString("optionBackupLocation", ""));
		assertEquals(old, MainBackup.backupPath);

		location.setText(tmp.getRoot().getPath());
		// An existing directory is taken with a slash appended, so a root of /tmp/junit1 becomes
		// /tmp/junit1/.
		assertEquals(tmp.getRoot().getPath() + "/", MainBackup.backupPath);
	}

	@Test
	public void rootOptionsFollowRootAvailabilityAndTheUseRootBox() throws Exception {
		MyBackup backup = start();
		// rootAvailable is static and read while Options is created, so it must be set before
		// openSettings. The second call builds a new activity that sees true.
		MainBackup.rootAvailable = false;
		Options options = openSettings(backup);
		assertFalse(options.findPreference("useRoot").isEnabled());

		MainBackup.rootAvailable = true;
		options = openSettings(backup);
		CheckBoxPreference useRoot = (CheckBoxPreference) options.findPreference("useRoot");
		assertTrue(useRoot.isEnabled());
		assertFalse(options.findPreference("useBusyBox").isEnabled());
		useRoot.setChecked(true);
		// The click listener is called after setChecked, as a tap would call it. Only after it do
		// the assertions expect MainBackup.useRoot to be set, BusyBox to be enabled and the other
		// root-dependent keys to be enabled.
		useRoot.getOnPreferenceClickListener().onPreferenceClick(useRoot);
		assertTrue(MainBackup.useRoot);
		for (String key : new String[] { "useBusyBox", "usePMforRestore", "restoreMarket", "schedAppAPKs", "schedAppData", "showSysApps" })
			assertTrue(key, options.findPreference(key).isEnabled());
	}

	@Test
	public void turningDebugOffOffersTheLogByMailWithTheDeviceHeader() throws Exception {
		Options options = openSettings(start());
		CheckBoxPreference debug = (CheckBoxPreference) options.findPreference("debug");
		debug.setChecked(true);
		// Checking and then unchecking makes an on-to-off change, which is what brings up the
		// send-logs question.
		debug.setChecked(false);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(options.getString(R.string.SendLogs), shadowOf(ask).getTitle().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The mail is built off the UI thread, so the test waits for a recorded start. peek leaves
		// the intent queued for the read below, where the mail is found in the chooser's
		// EXTRA_INTENT.
		until(() -> shadowOf(options).peekNextStartedActivity() != null);

		Intent mail = shadowOf(options).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("support@vendor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("\nProvider Type:" + MainBackup.providerType + "\nType:0\nVersion:228\n"));
		// (?s) lets .* cross line breaks, so the timestamp line may sit anywhere. It must have a
		// four-digit year and two-digit fields joined by dashes, a space and colons.
		assertTrue(text, text.matches("(?s).*\nTimeStamp:\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d.*"));
		// The run's own log (logcat's stand-in reads Robolectric's): *:E MyBackup:V keeps the app's
		// lines and leaves another tag's debug lines out.
		assertTrue(text, text.contains("\nE/MyBackup: START LOG\nE/MyBackup: END LOG\n"));
		assertTrue(text, text.contains("\nD/MyBackup: version check finished\n"));
		// The log file named by the robolectric.logging property does hold another tag's debug
		// line. Its absence from the mail below therefore shows filtering, not an empty log.
		assertTrue(new String(Files.readAllBytes(Paths.get(System.getProperty("robolectric.logging")))).contains("\nD/LifecycleMonitor: "));
		assertFalse(text, text.contains("D/LifecycleMonitor"));
	}

	@Test
	public void buyProOpensTheMarketAndNothingUnlocks() throws Exception {
		MyBackup backup = start();
		shadowOf(backup).clickMenuItem(MyBackup.MENU_BUY_PRO);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog offer = (AlertDialog) showing(backup.getString(R.string.ProHasMoreSpace));
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button only opens the store page for marketPackageName. The three checks
		// after it show that no licence, online backup count or readiness is granted.
		assertEquals("market://details?id=" + MainBackup.marketPackageName, shadowOf(backup).getNextStartedActivity().getDataString());
		assertFalse(backup.mainBackup.licenseValid);
		assertEquals(0, MainBackup.onlineAppBackup);
		assertFalse(backup.mainBackup.utilities.isReady());
	}

	@Test
	public void integrationListMailsARequestOrOpensTheAppsMarketPage() throws Exception {
		MyBackup backup = start();
		shadowOf(backup).clickMenuItem(MyBackup.MENU_INTEGRATION);
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(backup.getString(R.string.AddIntegrationApp), list.getListView().getAdapter().getItem(0));
		// The app's index is looked up in integrationApps rather than hard-coded. The same index
		// must name it in the dialog, which works because row 0 is the request entry.
		int oiSafe = backup.mainBackup.integrationApps.indexOf(backup.mainBackup.integrationApps.stream()
				.filter(a -> a.appName.equals("OI Safe")).findFirst().get());
		assertEquals("OI Safe", list.getListView().getAdapter().getItem(oiSafe));
		shadowOf(list).clickOnItem(oiSafe);
		assertEquals("market://details?id=org.openintents.safe", shadowOf(backup).getNextStartedActivity().getDataString());

		shadowOf(backup).clickMenuItem(MyBackup.MENU_INTEGRATION);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AlertDialog mail = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(backup.getString(R.string.IntegrationUserMsg), shadowOf(mail).getMessage());
		mail.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent request = shadowOf(backup).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(backup.getString(R.string.IntegrationWithMBP), request.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(backup.getString(R.string.IntegrationEmailBody), request.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void mobirooSplashShowsItsErrorScreenWhenTheStoreRefuses() throws Exception {
		// Port 0 lets the system pick a free port, which port() reports for the preference below.
		LibraryServer store = LibraryServer.start(0);
		try {
			// The address is stored as //host:port with no scheme, in the preference the splash
			// activity reads.
			Utilities.savePreference(RuntimeEnvironment.getApplication(), "libraryServerAddress", "//127.0.0.1:" + store.port());
			MobirooSplashActivity splash = Robolectric.buildActivity(MobirooSplashActivity.class).setup().get();
			until(() -> text(splash.findViewById(android.R.id.content)).contains("Initialization Error"));
			// The error screen is the content view's first child. Child 2 is the send button and
			// child 3 exits, so reordering that layout breaks these lookups.
			ViewGroup screen = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
			Button send = (Button) screen.getChildAt(2);
			assertEquals(" Send Error Details ", send.getText().toString());
			assertEquals("Exit", ((Button) screen.getChildAt(3)).getText().toString());
			assertFalse(new File(splash.getFilesDir(), "MobirooLibraries.apk").exists());

			send.performClick();
			Intent mail = shadowOf(splash).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals("text/plain", mail.getType());
			assertEquals("moberror@mobiroo.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		} finally {
			store.stop();
		}
	}

	@Test
	public void mobirooSplashKeepsItsLibraryWhenTheStoreAnswersOtherwise() throws Exception {
		HttpServer store = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		store.createContext("/", ex -> {
			ex.sendResponseHeaders(200, 4);
			ex.getResponseBody().write("0003".getBytes());
			ex.close();
		});
		store.start();
		try {
			Utilities.savePreference(RuntimeEnvironment.getApplication(), "libraryServerAddress", "//127.0.0.1:" + store.getAddress().getPort());
			File library = new File(RuntimeEnvironment.getApplication().getFilesDir(), "MobirooLibraries.apk");
			// A library file with known content is in place before start, so the test can check
			// afterwards that the failed start left it untouched.
			Files.write(library.toPath(), "library".getBytes());
			MobirooSplashActivity splash = Robolectric.buildActivity(MobirooSplashActivity.class).setup().get();
			until(() -> text(splash.findViewById(android.R.id.content)).contains("Initialization Error"));
			assertTrue(text(splash.findViewById(android.R.id.content)).contains("Could not connect to remote location"));
			assertEquals("library", new String(Files.readAllBytes(library.toPath())));
		} finally {
			store.stop(0);
		}
		// parseResponse splits a pipe-separated line. The assertions show that the fourth field is
		// the library URL, and that the last field holds the timestamp before a colon and extra
		// data after it, here "more".
		LibraryResponse response = LibraryResponse.parseResponse("1|0|MobirooLibraries|http://127.0.0.1:8089/lib.apk|0a1b|1700000000000:more");
		assertEquals("http://127.0.0.1:8089/lib.apk", response.libraryUrl);
		assertEquals(1700000000000L, response.timestamp);
		assertEquals("more", response.extraData);
	}

	static String text(View view) {
		StringBuilder sb = new StringBuilder();
		AccountJobsTest.collect(view, sb);
		return sb.toString();
	}
}
