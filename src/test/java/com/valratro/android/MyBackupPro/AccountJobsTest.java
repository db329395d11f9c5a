/*
 * Drives the main screen under Robolectric against a VendorServer that is started for each test on
 * a free port inside a temporary folder, with the app's server address preference pointed at it.
 * Each test triggers one account job from a menu item or button. It waits with until() while
 * worker threads post back to the main looper. It then checks the shown dialogs, the started
 * intents and the account properties file that the server writes. Static MainBackup fields that a
 * test changes are reset in finally blocks or in stopServer, because they outlive a test in the
 * same process.
 */
package com.valratro.android.MyBackupPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.valratro.android.MyBackupRoot.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import javax.net.ssl.SSLSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ModeConstants2;
import unnamed.ThirdPartyAppsReporter;
import unnamed.VerifyingSslSocketFactory;
import vendorserver.VendorServer;

/** The account jobs of the main screen against the in-process vendor server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * JUnit deletes the folder after every test, so each server starts with no accounts or files.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	VendorServer server;
	File data;

	@Before
	public void startServer() throws Exception {
		data = tmp.newFolder("server");
		// Port 0 lets the system pick a free port, which is read back through server.port().
		server = VendorServer.start(data, 0);
		// The stored address starts with // and has no scheme. The tests later expect http URLs on
		// this host and port.
		Utilities.savePreference(RuntimeEnvironment.getApplication(), "serverAddress", "//127.0.0.1:" + server.port());
	}

	@After
	public void stopServer() {
		server.stop();
		// buildMode is static and one test switches it to MODE_SITE_QUERY, so it is put back to
		// the market mode even after a failed test.
		MainBackup.buildMode = ModeConstants2.MODE_MARKET.intValue();
	}

	/** Starts the main screen past the EULA (root question answered) and lets the start-up finish. */
	static MyBackup start() throws Exception {
		// Both preferences are saved before buildActivity, because setup() runs the activity's
		// creation, which reads them.
		Utilities.savePreference(RuntimeEnvironment.getApplication(), "acceptEULA", true);
		Utilities.savePreference(RuntimeEnvironment.getApplication(), "useRoot", false);
		MyBackup backup = Robolectric.buildActivity(MyBackup.class).setup().get();
		StartupTest.settle(backup);
		return backup;
	}

	/** Runs the UI thread until the condition holds (worker threads post to it). */
	public static void until(BooleanSupplier condition) throws InterruptedException {
		// At most 300 rounds of 100 ms of looper time plus 50 ms of real sleep, which is about 15
		// s of real waiting, before the final assert.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			// idleFor moves the paused main looper's clock forward and runs the tasks that are
			// due. The sleep gives worker threads real time to post.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		// Checked once more, so a timeout ends in an assertion failure rather than a silent
		// return.
		assertTrue(condition.getAsBoolean());
	}

	/** The texts of the dialog: its message and every text view in it. */
	static String texts(Dialog dialog) {
		StringBuilder sb = new StringBuilder();
		// The AlertDialog's message comes first. Then every TextView in the window follows, each
		// prefixed by |.
		if (dialog instanceof AlertDialog)
			sb.append(shadowOf((AlertDialog) dialog).getMessage());
		collect(dialog.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	static void collect(View view, StringBuilder sb) {
		// EditText extends TextView, so input fields are left out and typed text cannot satisfy a
		// search.
		if (view instanceof TextView && !(view instanceof EditText))
			sb.append('|').append(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), sb);
	}

	/**
	 * Fields come in depth-first view order. The password tests rely on that order: password, its
	 * repeat, email, its repeat.
	 */
	static List<EditText> fields(Dialog dialog) {
		List<EditText> list = new ArrayList<EditText>();
		fields(dialog.getWindow().getDecorView(), list);
		return list;
	}

	static void fields(View view, List<EditText> list) {
		if (view instanceof EditText)
			list.add((EditText) view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				fields(((ViewGroup) view).getChildAt(i), list);
	}

	/** The showing dialog whose texts contain the text, or null. */
	static Dialog showing(String text) {
		// getShownDialogs also lists dialogs that were shown and later closed, so isShowing
		// filters them out. The first match in shown order is returned.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && texts(d).contains(text))
				return d;
		return null;
	}

	Properties account() throws Exception {
		Properties p = new Properties();
		// The server keeps one properties file per account, named after the device id.
		try (FileInputStream in = new FileInputStream(new File(data, "accounts/" + MainBackup.deviceId + ".properties"))) {
			p.load(in);
		}
		return p;
	}

	void config(String text) throws Exception {
		// Written after the server has started but before start() is called, so the app's start-up
		// check reads the new values.
		Files.write(new File(data, "server.properties").toPath(), text.getBytes());
	}

	@Test
	public void startupCheckOffersTheNewerVersionAndUpgradeOpensTheMarket() throws Exception {
		// The test expects forceUpgrade 0 with latest 229 and minimum 228. showNotes adds the
		// notes text, and askPasswordChange makes the password form appear.
		config("MyBackup.latest=229\nMyBackup.minimum=228\nMyBackup.showNotes=1\nMyBackup.notes=Faster uploads\naskPasswordChange=1\n");
		MyBackup backup = start();
		// Waits only for the password form and then expects the notes and upgrade dialogs to be
		// showing already.
		until(() -> showing(backup.getString(R.string.ChangePwdtxtDesc)) != null);
		// The pin the app received must equal the one the server stored for this device.
		assertEquals(account().getProperty("pin"), MainBackup.pin);
		assertEquals(0, MainBackup.onlineCheckState);
		assertNotNull(showing("Faster uploads"));
		AlertDialog upgrade = (AlertDialog) showing(backup.getString(R.string.NewerVersionInstallIt));
		assertEquals(0, backup.mainBackup.forceUpgrade);

		upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(backup).getNextStartedActivity();
		// The positive button must start a market intent for the app's package.
		assertEquals("market://details?id=com.valratro.android.MyBackupRoot", market.getDataString());
	}

	@Test
	public void siteUpgradeShowsTheServersPageInTheWebDialog() throws Exception {
		// With minimum 229 the test expects forceUpgrade 1, unlike the previous test.
		config("MyBackup.latest=230\nMyBackup.minimum=229\n");
		MyBackup backup = start();
		assertEquals(1, backup.mainBackup.forceUpgrade);
		// Switched after start-up, so only the upgrade button takes the site path. stopServer
		// restores it.
		MainBackup.buildMode = ModeConstants2.MODE_SITE_QUERY.intValue();
		((AlertDialog) showing(backup.getString(R.string.NewerVersionInstallIt))).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The web view is created later on the UI thread, so the test waits for it instead of
		// reading it at once.
		until(() -> backup.mainBackup.webView != null);

		WebView web = backup.mainBackup.webView;
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://127.0.0.1:" + server.port() + "/Upgrade/?u=" + MainBackup.deviceId));
		// The chrome client's progress is driven to 100 by hand. At 100 the progress dialog must
		// be closed and the web dialog titled for the upgrade.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertFalse(MainBackup.progressDialog.isShowing());
		assertEquals("Upgrade MyBackup", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void usedSpaceShowsWhatTheServerHolds() throws Exception {
		MyBackup backup = start();
		// One stored file in a set folder under the device's folder on the server.
		File stored = new File(data, "files/" + MainBackup.deviceId + "/Set1/Photo_1");
		stored.getParentFile().mkdirs();
		try (RandomAccessFile f = new RandomAccessFile(stored, "rw")) {
			// 1,500,000 bytes must show as 2MB used and 98MB free.
			f.setLength(1500000);
		}
		shadowOf(backup).clickMenuItem(MyBackup.MENU_SPACE);
		String used = backup.getString(R.string.UsedSpaceOnline) + "2MB";
		until(() -> showing(used) != null);
		assertTrue(texts(showing(used)).contains(backup.getString(R.string.FreeSpaceOnline) + "98MB"));

		// The edition with little space offers more: its button opens the server's page.
		MainBackup.appType = 1;
		try {
			shadowOf(backup).clickMenuItem(MyBackup.MENU_SPACE);
			until(() -> showing(backup.getString(R.string.ProHasMoreSpace)) != null);
			((AlertDialog) showing(backup.getString(R.string.ProHasMoreSpace))).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("http://127.0.0.1:" + server.port() + "/Upgrade/GetMoreSpace.aspx?d=" + MainBackup.deviceId,
					shadowOf(backup).getNextStartedActivity().getDataString());
		} finally {
			// appType is static, so it is reset even when an assertion above fails.
			MainBackup.appType = 0;
		}
	}

	@Test
	public void changedPasswordReachesTheServerAndIsMailed() throws Exception {
		MyBackup backup = start();
		// Read before the change, because the mailed text must contain this pin.
		String pin = MainBackup.pin;
		shadowOf(backup).clickMenuItem(MyBackup.MENU_PASSWORD);
		until(() -> showing(backup.getString(R.string.ChangePwdtxtDesc)) != null);
		AlertDialog form = (AlertDialog) showing(backup.getString(R.string.ChangePwdtxtDesc));
		// Indexes follow the view order: 0 and 1 are the new password and its repeat, 2 and 3 the
		// email and its repeat.
		List<EditText> f = fields(form);
		f.get(0).setText("secret42");
		f.get(1).setText("secret42");
		f.get(2).setText("me+backup@example.org");
		f.get(3).setText("me+backup@example.org");
		form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> showing(backup.getString(R.string.ChangePwdSuccess)) != null);

		// Checked on the server side: the account file now holds the new password and email.
		assertEquals("secret42", account().getProperty("password"));
		assertEquals("me+backup@example.org", account().getProperty("email"));
		assertEquals(0, MainBackup.passwordState);
		// The app starts a chooser, and the mail intent travels inside it as EXTRA_INTENT.
		Intent chooser = shadowOf(backup).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("me+backup@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(pin));
	}

	@Test
	public void passwordFormRefusesBadInputAndTheServerRefusesAWrongPin() throws Exception {
		MyBackup backup = start();
		// Opened directly with prefilled values. The two-character password matches its repeat,
		// yet the form must still refuse it.
		backup.mainBackup.utilities.showChangePasswordDialog("", "ab", "ab", "me@example.org", "me@example.org");
		until(() -> showing(backup.getString(R.string.ChangePwdtxtDesc)) != null);
		((AlertDialog) showing(backup.getString(R.string.ChangePwdtxtDesc))).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> showing(backup.getString(R.string.ChangePwdPwdError)) != null);

		String before = account().getProperty("password");
		// The previous password is read first. With a wrong pin the change must fail
		// authentication and leave the stored password as it was.
		MainBackup.pin = "0";
		backup.mainBackup.utilities.showChangePasswordDialog("", "secret42", "secret42", "me@example.org", "me@example.org");
		// Waits until the latest dialog is the new form, prefilled with the valid password. Just
		// after the call, the earlier form may still be the latest.
		until(() -> fields(ShadowAlertDialog.getLatestAlertDialog()).size() == 4
				&& fields(ShadowAlertDialog.getLatestAlertDialog()).get(0).getText().toString().equals("secret42"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> showing(backup.getString(R.string.ErrorNoAuthentication)) != null);
		assertEquals(before, account().getProperty("password"));
	}

	@Test
	public void thirdPartyAppsAreReportedToTheServer() throws Exception {
		MyBackup backup = start();
		// items.size() grows as items are added, so the two named apps get keys 100 and 101, and
		// Contacts gets key 1.
		Hashtable<Integer, AppItem> items = new Hashtable<Integer, AppItem>();
		for (String name : new String[] { "Note Everything", "Tom & Jerry" }) {
			AppItem item = new AppItem();
			item.appName = name;
			items.put(100 + items.size(), item);
		}
		AppItem builtIn = new AppItem();
		builtIn.appName = "Contacts";
		items.put(1, builtIn);
		// Started and joined directly, so the file is complete before it is read. Contacts, under
		// key 1, must not appear, and the ampersand name must be kept exactly.
		Thread reporter = new ThirdPartyAppsReporter(backup.mainBackup.utilities, 102, items);
		reporter.start();
		reporter.join();
		assertEquals(Arrays.asList("Note Everything", "Tom & Jerry"), Files.readAllLines(new File(data, "thirdpartyapps.txt").toPath()));
	}

	@Test
	public void tlsSocketsTakeOnlyACertificateForTheirHost() throws Exception {
		// Port 0 asks for a free port; startHttps returns the one it bound.
		int port = server.startHttps(0);
		// These system properties make the server's keystore the trust store of this JVM. They are
		// cleared in finally so that later tests see the defaults.
		System.setProperty("javax.net.ssl.trustStore", new File(data, "vendorserver.p12").getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "vendorserver");
		try {
			MyBackup backup = start();
			// localhost matches the server's certificate, so this request must succeed over the
			// verifying factory.
			MainBackup.serverUrl = "https://localhost:" + port;
			assertEquals("0,100000000", backup.mainBackup.utilities.fetchUrl(MainBackup.serverUrl + "/" + MainBackup.serverPath + "/GetUsedOnlineSpace.aspx?" + backup.mainBackup.utilities.getAuthQuery(), 5000));
			// The same trusted certificate, reached under another host's name, is refused.
			SSLSocket other = (SSLSocket) new VerifyingSslSocketFactory().createSocket(new Socket("127.0.0.1", port), "backup.example.org", port, true);
			// The IOException is expected from createSocket's host check, which throws before the
			// handshake line. Reaching fail means the mismatched name was accepted.
			other.startHandshake();
			fail("certificate for localhost taken for backup.example.org");
		} catch (IOException expected) {
		} finally {
			System.clearProperty("javax.net.ssl.trustStore");
			System.clearProperty("javax.net.ssl.trustStorePassword");
		}
	}

	@Test
	public void activationIsRefusedByTheServerAndTheFormShowsTheError() throws Exception {
		MyBackup backup = start();
		shadowOf(backup).clickMenuItem(MyBackup.MENU_ACTIVATE);
		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		// The order number goes into the form's first field.
		fields(form).get(0).setText("ORDER-123");
		form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> showing(backup.getString(R.string.ErrorActivation)) != null);
		// After a refusal, the test expects activationResult 2, activationState 0 and no valid
		// license.
		assertEquals(2, backup.mainBackup.activationResult);
		assertEquals(0, backup.mainBackup.activationState);
		assertFalse(backup.mainBackup.licenseValid);
	}

	@Test
	public void activationTimesOutWithoutCountingAsDone() throws Exception {
		MyBackup backup = start();
		// This socket listens but never answers, so the activation request has to time out.
		try (ServerSocket silent = new ServerSocket(0)) {
			MainBackup.serverUrl = "http://127.0.0.1:" + silent.getLocalPort();
			shadowOf(backup).clickMenuItem(MyBackup.MENU_ACTIVATE);
			AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
			fields(form).get(0).setText("ORDER-123");
			form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Closing the progress dialog marks the end of the attempt.
			until(() -> !MainBackup.progressDialog.isShowing());
		}
		// After a timeout the result is -1 and, unlike the refusal case, no activation error
		// dialog appears.
		assertEquals(-1, backup.mainBackup.activationResult);
		assertFalse(backup.mainBackup.licenseValid);
		assertTrue(showing(backup.getString(R.string.ErrorActivation)) == null);
	}
}
