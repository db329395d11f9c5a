/*
 * Exercises the MyToolbox activity under Robolectric. It covers reaching it from MyBackup's sixth
 * button, the grouping of installed packages into non-system and system apps, and EULA handling.
 * It also covers killing checked apps, the licence refusal, the log mail, and the version check
 * with order-number activation against a local VendorServer. Packages are registered through
 * install, and open starts the activity with the EULA pre-accepted and waits in settle before
 * returning. Much state is static on MyToolbox (userApps, updating, viewMode, launchMode,
 * activeTab), so tests read and set it directly. The dialog helpers search the text of every shown
 * dialog, so tests find dialogs by a string they contain rather than by order.
 */
package com.valratro.android.MyToolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.valratro.android.MyBackupPro.AccountJobsTest;
import com.valratro.android.MyBackupPro.MainBackup;
import com.valratro.android.MyBackupPro.MyBackup;
import com.valratro.android.MyBackupPro.Utilities;
import com.valratro.android.MyBackupRoot.R;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import vendorserver.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class MyToolboxTest {

	/**
	 * Registers a package with the shadow package manager. Version 1.0 makes rows read "Label
	 * (v1.0)", FLAG_SYSTEM puts the app in the system group, and enabled false gives it the frozen
	 * mark.
	 */
	static void install(String pkg, String label, boolean system, boolean enabled) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.versionName = "1.0";
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		pi.applicationInfo.nonLocalizedLabel = label;
		pi.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		pi.applicationInfo.enabled = enabled;
		Context c = RuntimeEnvironment.getApplication();
		shadowOf(c.getPackageManager()).installPackage(pi);
	}

	/** Starts the toolbox as the main screen's button does, licensed; the EULA is accepted. */
	static MyToolbox open(boolean active) throws Exception {
		// acceptEULA is saved first so no EULA dialog blocks the start. The Active extra chooses
		// the licensed path, and open(false) is how the unlicensed test starts.
		Utilities.savePreference(RuntimeEnvironment.getApplication(), "acceptEULA", true);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyToolbox.class);
		intent.putExtra("Active", active).putExtra("isInstalled", true);
		MyToolbox toolbox = Robolectric.buildActivity(MyToolbox.class, intent).setup().get();
		settle(toolbox);
		return toolbox;
	}

	/** Runs the UI queue until the app list is filled and the version check has answered. */
	static void settle(MyToolbox toolbox) throws InterruptedException {
		// Keeps idling, up to 400 rounds of 50 ms, until the list has an adapter and either an
		// update is running or viewMode has left -1. The final pause and idle catch posts made at
		// the end.
		for (int i = 0; i < 400 && (list(toolbox).getExpandableListAdapter() == null
				|| (!MyToolbox.updating && MyToolbox.viewMode == -1)); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ExpandableListView list(MyToolbox toolbox) {
		return (ExpandableListView) toolbox.findViewById(R.id.list);
	}

	/** All texts of a view tree. */
	static String text(View v) {
		// Unlike StartMyBackup.texts, hidden and empty TextViews count too, each followed by a
		// newline.
		if (v instanceof TextView)
			return ((TextView) v).getText() + "\n";
		String s = "";
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				s += text(((ViewGroup) v).getChildAt(i));
		return s;
	}

	static EditText editText(View v) {
		if (v instanceof EditText)
			return (EditText) v;
		// Depth-first search that returns the first EditText found. The matching child is searched
		// twice, and both searches yield the same view.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (editText(((ViewGroup) v).getChildAt(i)) != null)
				return editText(((ViewGroup) v).getChildAt(i));
		return null;
	}

	/** The last shown dialog whose texts hold this text, or null. */
	static AlertDialog dialogWith(String s) {
		AlertDialog found = null;
		// found is overwritten on every match, so the last matching showing dialog in the shown
		// list wins. The result is null when none matches.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && d.isShowing() && text(d.getWindow().getDecorView()).contains(s))
				found = (AlertDialog) d;
		return found;
	}

	static void click(AlertDialog d, int which) {
		// Idling runs the work the button's listener posted, so the next dialog or state is in
		// place when this returns.
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void buttonOpensToolboxWithAppsInTheirGroups() throws Exception {
		install("org.example.alpha", "Alpha", false, true);
		install("org.example.frozen", "Frozen", false, false);
		install("org.example.sysapp", "Sysapp", true, true);
		Utilities.savePreference(RuntimeEnvironment.getApplication(), "acceptEULA", true);
		MyBackup backup = Robolectric.buildActivity(MyBackup.class).setup().get();
		com.valratro.android.MyBackupPro.StartupTest.settle(backup);
		ViewGroup buttons = (ViewGroup) ((ViewGroup) backup.findViewById(android.R.id.content)).getChildAt(0);
		// Not licensed: the button is refused.
		buttons.getChildAt(5).performClick();
		assertNull(shadowOf(backup).getNextStartedActivity());

		// The flag is set directly, so the same click now starts MyToolbox with Active true.
		backup.mainBackup.licenseValid = true;
		buttons.getChildAt(5).performClick();
		Intent intent = shadowOf(backup).getNextStartedActivity();
		assertEquals(MyToolbox.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("Active", false));
		MyToolbox toolbox = Robolectric.buildActivity(MyToolbox.class, intent).setup().get();
		settle(toolbox);

		ExpandableListView lv = list(toolbox);
		ExpandableListAdapter a = lv.getExpandableListAdapter();
		// There are two groups: non-system apps at 0 and system apps at 1. Disabled apps stay
		// among the non-system ones.
		assertEquals(2, a.getGroupCount());
		assertTrue(text(a.getGroupView(0, false, null, lv)).contains(toolbox.getString(R.string.nonSysApps)));
		assertTrue(text(a.getGroupView(1, false, null, lv)).contains(toolbox.getString(R.string.sysApps)));
		String users = "";
		for (int i = 0; i < a.getChildrenCount(0); i++)
			users += text(a.getChildView(0, i, false, null, lv));
		assertTrue(users, users.contains("Alpha (v1.0)") && users.contains("Frozen (v1.0)"));
		assertFalse(users.contains("Sysapp"));
		String systems = "";
		for (int i = 0; i < a.getChildrenCount(1); i++)
			systems += text(a.getChildView(1, i, false, null, lv));
		assertTrue(systems.contains("Sysapp (v1.0)"));
		// The lists' builder: element 0 the non-system apps.
		assertEquals("Alpha", ((AppItem[]) ((Object[]) unnamed.AppListBuilder.getAllApps(toolbox)[0])[1])[0].appName);
		// The frozen mark shows on the disabled app only.
		assertEquals(View.VISIBLE, a.getChildView(0, 1, false, null, lv).findViewById(R.id.freezeImg).getVisibility());
		// Row 0 is Alpha and row 1 is Frozen, the same order getCheckedAppNames lists below.
		assertEquals(View.GONE, a.getChildView(0, 0, false, null, lv).findViewById(R.id.freezeImg).getVisibility());

		// The group's check box checks its apps.
		View group = a.getGroupView(0, false, null, lv);
		((CheckBox) group.findViewById(R.id.checkGroup)).performClick();
		// One click on the group's check box marks every app of that group in the static userApps.
		assertTrue(MyToolbox.userApps[0].appChecked && MyToolbox.userApps[1].appChecked);
		// Each checked app gives one line "- name (vversion)", in list order.
		assertEquals("- Alpha (v1.0)\n- Frozen (v1.0)\n", unnamed.ActivationHelper.getCheckedAppNames());
	}

	@Test
	public void firstStartAsksEulaAndDecliningCloses() throws Exception {
		MyToolbox toolbox = Robolectric.buildActivity(MyToolbox.class).setup().get();
		AlertDialog eula = dialogWith(toolbox.getString(R.string.EulaText));
		click(eula, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(toolbox.isFinishing());
		settle(toolbox);

		toolbox = Robolectric.buildActivity(MyToolbox.class).setup().get();
		click(dialogWith(toolbox.getString(R.string.EulaText)), DialogInterface.BUTTON_POSITIVE);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(toolbox).getBoolean("acceptEULA", false));
		assertFalse(toolbox.isFinishing());
		settle(toolbox);
	}

	@Test
	public void closingCheckedAppKillsItsRunningProcess() throws Exception {
		install("org.example.alpha", "Alpha", false, true);
		// A real sleep process gives the kill path a live pid. The shadow activity manager reports
		// it as org.example.alpha's process, and waitFor below shows it ended.
		Process victim = new ProcessBuilder("sleep", "60").start();
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
				"org.example.alpha", (int) victim.pid(), new String[] { "org.example.alpha" });
		Context c = RuntimeEnvironment.getApplication();
		shadowOf((ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(info));
		MyToolbox toolbox = open(true);

		// Nothing checked: the button does nothing.
		toolbox.findViewById(R.id.killApps).performClick();
		assertNull(dialogWith(toolbox.getString(R.string.KillAppsQuestion)));

		ExpandableListView lv = list(toolbox);
		// The group is expanded and the list idled so that flat position 1 is its first child,
		// since position 0 is the group row.
		lv.expandGroup(0);
		shadowOf(Looper.getMainLooper()).idle();
		View row = lv.getExpandableListAdapter().getChildView(0, 0, false, null, lv);
		lv.performItemClick(row, 1, 0);
		assertTrue(MyToolbox.userApps[0].appChecked);

		toolbox.findViewById(R.id.killApps).performClick();
		AlertDialog confirm = dialogWith(toolbox.getString(R.string.KillAppsQuestion));
		assertTrue(text(confirm.getWindow().getDecorView()).contains("- Alpha (v1.0)"));
		click(confirm, DialogInterface.BUTTON_POSITIVE);
		// Returns true only if the process exits within 20 seconds.
		assertTrue(victim.waitFor(20, java.util.concurrent.TimeUnit.SECONDS));
		AccountJobsTest.until(() -> dialogWith(toolbox.getString(R.string.AppsKilled)) != null);
		AlertDialog done = dialogWith(toolbox.getString(R.string.AppsKilled));
		assertTrue(text(done.getWindow().getDecorView()).contains("- Alpha (v1.0)"));
		// OK reads the list again, with nothing checked.
		click(done, DialogInterface.BUTTON_POSITIVE);
		// The list is read again after the click returns, so the test waits until the check is
		// cleared.
		AccountJobsTest.until(() -> !MyToolbox.userApps[0].appChecked);
		assertFalse(MyToolbox.hasSelectedApps());
	}

	@Test
	public void actionIsRefusedWithoutLicence() throws Exception {
		install("org.example.alpha", "Alpha", false, true);
		MyToolbox toolbox = open(false);
		// The check is set on the static list directly instead of through a row click.
		MyToolbox.userApps[0].appChecked = true;
		toolbox.findViewById(R.id.killApps).performClick();
		assertNull(dialogWith(toolbox.getString(R.string.KillAppsQuestion)));
		// Buy opens the market page; nothing is paid.
		click(dialogWith(toolbox.getString(R.string.LicneseNotValid)), DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=" + MainBackup.marketPackageName,
				shadowOf(toolbox).getNextStartedActivity().getDataString());
		assertFalse(MyToolbox.firstRun);
	}

	@Test
	public void sendLogsOpensTheMailChooser() throws Exception {
		MyToolbox toolbox = open(true);
		// Menu item 1 opens Options. Its first row is the log entry, whose question is confirmed
		// with the positive button.
		shadowOf(toolbox).clickMenuItem(1);
		Intent intent = shadowOf(toolbox).getNextStartedActivity();
		Options options = Robolectric.buildActivity(Options.class, intent).setup().get();
		options.getListView().performItemClick(options.getListView().getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		AccountJobsTest.until(() -> shadowOf(options).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(options).getNextStartedActivity();
		// The mail goes through a chooser and sits in its EXTRA_INTENT, with a fixed subject and
		// the log header's Type line in the body.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("MyToolbox Log Report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Type:0"));
	}

	@Test
	public void versionCheckOffersUpgradeAndServerRefusesActivation() throws Exception {
		// The server's data folder gets a server.properties with the latest number 229, notes
		// switched on, and the notes text checked below.
		File data = Files.createTempDirectory("vendor").toFile();
		Files.write(new File(data, "server.properties").toPath(),
				"MyToolbox.latest=229\nMyToolbox.showNotes=1\nMyToolbox.notes=Faster lists\n".getBytes());
		VendorServer server = VendorServer.start(data, 0);
		// The default SSL socket factory is JVM-wide, so it is saved here and restored in finally
		// for the tests that follow.
		SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
		try {
			// HTTPS runs on a free port. The trust store below is the PKCS12 keystore the server
			// keeps in its data folder.
			int port = server.startHttps(0);
			// This machine trusts the server's own certificate.
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(new FileInputStream(new File(data, "vendorserver.p12")), "vendorserver".toCharArray());
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(ks);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(null, tmf.getTrustManagers(), null);
			// Until restored, every HttpsURLConnection in this JVM trusts only the certificates in
			// that keystore.
			HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
			// Stored without a scheme, as //host:port, in the preference the toolbox reads for its
			// server.
			Utilities.savePreference(RuntimeEnvironment.getApplication(), "toolboxServerAddress", "//127.0.0.1:" + port);
			install("org.example.alpha", "Alpha", false, true);
			MyToolbox toolbox = open(true);

			// The notes from server.properties appear in a dialog, and accepting the upgrade
			// starts the store page for the toolbox package.
			assertNotNull(dialogWith("Faster lists"));
			click(dialogWith(toolbox.getString(R.string.NewerVersionInstallIt)), DialogInterface.BUTTON_POSITIVE);
			assertEquals("market://details?id=com.valratro.android.MyToolbox",
					shadowOf(toolbox).getNextStartedActivity().getDataString());

			// An order-number build asks for the order number before the action; the server refuses it.
			MyToolbox.launchMode = 3;
			// launchMode is static. The value 3 selects the order-number flow here, and it is
			// reset to 0 in finally.
			MyToolbox.userApps[0].appChecked = true;
			toolbox.findViewById(R.id.killApps).performClick();
			AlertDialog activate = dialogWith(toolbox.getString(R.string.FightPiracyMsg));
			// The order number goes into the first EditText of the activation dialog.
			editText(activate.getWindow().getDecorView()).setText("12345");
			click(activate, DialogInterface.BUTTON_POSITIVE);
			AccountJobsTest.until(() -> dialogWith(toolbox.getString(R.string.ErrorActivation)) != null);
			assertNotNull(dialogWith(toolbox.getString(R.string.ErrorActivation)));
			// After the refusal, activeTab stays 0 and isSettingActivated reports 0 for
			// mytoolbox.db.
			assertEquals(0, MyToolbox.activeTab);
			assertEquals(0, unnamed.ActivationHelper.isSettingActivated("mytoolbox.db"));
		} finally {
			// Restores the JVM-wide factory and the static launch mode before stopping the server,
			// so later tests see the defaults.
			HttpsURLConnection.setDefaultSSLSocketFactory(before);
			MyToolbox.launchMode = 0;
			server.stop();
		}
	}
}
