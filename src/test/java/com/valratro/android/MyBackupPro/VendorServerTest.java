package com.valratro.android.MyBackupPro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vendorserver.VendorServer;

/** The network members of Utilities against the in-process server: upload, list, fetch, space, delete. */
@RunWith(RobolectricTestRunner.class)
public class VendorServerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	VendorServer server;
	Utilities u;
	String base;

	@Before
	public void start() throws Exception {
		server = VendorServer.start(tmp.newFolder("server"), 0);
		u = new Utilities(RuntimeEnvironment.getApplication());
		MainBackup.deviceId = "dev1";
		base = "http://127.0.0.1:" + server.port() + "/MyBackupService/";
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void uploadedFileIsListedFetchedCountedAndDeleted() throws Exception {
		File local = tmp.newFile("Photo_7");
		Files.write(local.toPath(), "picture".getBytes());
		Hashtable<String, String> ht = new Hashtable<String, String>();
		ht.put("mediaType", "1");
		ht.put("filenum", "3");
		String[] values = u.uploadFile(base + "UploadFiles5.aspx", local.getPath(), "dev1/My set/Photo_7", ht, null);
		assertArrayEquals(new String[] { "1", "7", "1", "3", "" }, values);

		assertArrayEquals(new String[] { "My set|7|1" }, u.requestLines(base + "GetBackupSet2.aspx?" + u.getAuthQuery() + "&ad=0"));
		File into = tmp.newFolder("in");
		assertEquals(7, u.downloadFile(base + "GetBackup.aspx?" + u.getAuthQuery() + "&ad=0&mt=1&f=My set/Photo_7", 7, into.getPath(), "Photo_7", null));
		assertEquals("picture", new String(Files.readAllBytes(new File(into, "Photo_7").toPath())));
		assertEquals(-1, u.downloadFile(base + "GetBackup.aspx?" + u.getAuthQuery() + "&ad=0&f=My set/Photo_8", 7, into.getPath(), "Photo_8", null));

		u.requestUsedSpace(base + "GetUsedOnlineSpace.aspx?" + u.getAuthQuery());
		assertEquals(7, MainBackup.onlineSpaceUsed);
		assertEquals(100000000, MainBackup.onlineSpaceTotal);

		assertArrayEquals(new String[] { "OK" }, u.requestLines(base + "DeleteBackupSet2.aspx?" + u.getAuthQuery() + "&ad=0&f=My set"));
		assertArrayEquals(new String[] { "ERNo backup sets found." }, u.requestLines(base + "GetBackupSet2.aspx?" + u.getAuthQuery() + "&ad=0"));
	}

	@Test
	public void uploadOverTheQuotaIsRefused() throws Exception {
		Files.write(new File(tmp.getRoot(), "server/server.properties").toPath(), "quota=5\n".getBytes());
		File local = tmp.newFile("big.zip");
		Files.write(local.toPath(), "0123456789".getBytes());
		Hashtable<String, String> ht = new Hashtable<String, String>();
		ht.put("filenum", "0");
		String[] values = u.uploadFile(base + "UploadFiles5.aspx", local.getPath(), "dev1/Data1.zip", ht, null);
		assertEquals("Out of space exception", values[4]);
		assertEquals("0", values[0]);
	}
}
