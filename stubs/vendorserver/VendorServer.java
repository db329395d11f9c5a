package vendorserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the vendor's web server, which can't be had here: a small working replacement on
 * the JDK's HTTP server, listening on 127.0.0.1 only. It keeps everything in the data folder given
 * at its start:
 *   server.properties          its own config (read on each request; all keys optional):
 *                              quota (bytes per account, default 100000000),
 *                              askPasswordChange (1: new accounts are asked to change the password),
 *                              per product folder P (the first path segment, e.g. MyBackup,
 *                              MyToolbox): P.latest, P.minimum (version codes, default 0),
 *                              P.showNotes (0/1), P.notes (text), P.pageCount (default 0)
 *   accounts/<u>.properties    one account per device id u: pin, password, email, passwordState
 *                              (made on the first request that names u)
 *   files/<u>/...              what the account uploaded
 *   thirdpartyapps.txt         the third-party app names reported
 *
 * Pages are /<folder>/<Page>.aspx; the folder only matters to CurrentVersion.aspx. Query values
 * are URL-decoded. The account query is u=<device id>&pin=<PIN>&pw=<password>. A set of type
 * ad=0 (applications & media) is a folder files/<u>/<set>/ of files; a set of type ad=1 (data) is
 * a file files/<u>/<set>.zip. A set folder's meta database is its file that is no content file
 * (content files: *.apk, *.zip, Photo_*, Music_*, Video_*).
 *
 * UploadFiles5.aspx?<account>   POST multipart/form-data: text field f = remote name
 *        "<account folder>/<set>/<file>" or "<account folder>/<set>.zip" (the first segment is
 *        dropped, the rest is stored under files/<u>/), the file part, and any other fields
 *        (mediaType, filenum, retry...). Reply "ok,bytes stored,state,filenum,error text":
 *        "1,<n>,1,<filenum>," or "0,0,0,<filenum>,Out of space exception" over the quota.
 * GetBackupSet2.aspx?<account>&ad=<type>   one line per set "<name>|<bytes>|<kind>" (kind 1 =
 *        folder, 0 = zip), or "ERNo backup sets found." when there is none.
 * GetBackup.aspx?<account>&ad=<type>&f=<set>[/<file>][&mt=<media>]   the file's bytes, with its
 *        name in Content-Disposition; for a set folder its meta database; for ad=1 the set's
 *        <set>.zip. 404 when missing.
 * GetMetaData.aspx?<account>&ad=<n>&f=<set>   the set's meta database; empty when it has none.
 * DeleteBackupSet2.aspx?<account>&ad=<type>&f=<name>~<name>...   deletes those sets (a ".zip"
 *        name or a folder). Reply "OK", or "ER<text>" when one is missing.
 * GetUsedOnlineSpace.aspx?<account>   "<used bytes>,<quota bytes>".
 * ChangePwd.aspx?<account>&np=<new password>&e=<e-mail>   "S" when done; "F" when the new
 *        password is not 4-15 characters or the e-mail has no "@"; an empty reply when the PIN
 *        does not match the account's.
 * CurrentVersion.aspx?u=<device id>&ty=<type>&v=<version>&md=<model>   for the product folder:
 *        "latest,minimum,pin,showNotes,password,passwordState,0,2,0,0,0,0,0,pageCount#%notes"
 *        (field 7 is the licence verdict: 2, never activated).
 * AuthOrder.aspx?<account>&o=<order number>   the licence/activation page: always "2" (refused).
 * ThirdPartyApps.aspx?a=<name>~<name>...   records the names, reply "OK".
 * GetFileLink.aspx?<query>   HTML page: the latest version of the product, no file to fetch here.
 * /Upgrade/...  (any page below it, with any query)   HTML purchase/upgrade page: purchases are
 *        not available here, nothing is paid.
 */
public class VendorServer {

	private final File dataDir;
	private final HttpServer server;
	private final ExecutorService executor;
	private HttpsServer httpsServer;
	private final SecureRandom random = new SecureRandom();

	private VendorServer(File dataDir, int port) throws IOException {
		this.dataDir = dataDir;
		dataDir.mkdirs();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
	}

	/** Starts serving dataDir on 127.0.0.1:port (0 = any free port). */
	public static VendorServer start(File dataDir, int port) throws IOException {
		return new VendorServer(dataDir, port);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/**
	 * Serves the same pages over TLS too, on 127.0.0.1:port (0 = any free port), for the toolbox's
	 * https calls; returns the port. Its self-signed certificate for 127.0.0.1 and localhost is made
	 * once with the JDK's keytool in dataDir/vendorserver.p12 (PKCS12, password "vendorserver"):
	 * clients trust that file.
	 */
	public int startHttps(int port) throws Exception {
		File ks = new File(dataDir, "vendorserver.p12");
		if (!ks.exists())
			new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias",
					"vendorserver", "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=localhost", "-ext",
					"san=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12", "-keystore", ks.getPath(),
					"-storepass", "vendorserver").inheritIO().start().waitFor();
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(ks)) {
			store.load(in, "vendorserver".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, "vendorserver".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		httpsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		httpsServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
		httpsServer.createContext("/", this::handle);
		httpsServer.setExecutor(executor);
		httpsServer.start();
		return httpsServer.getAddress().getPort();
	}

	public void stop() {
		if (httpsServer != null)
			httpsServer.stop(0);
		server.stop(0);
		executor.shutdownNow();
	}

	/** Arguments: the data folder, the port (default 8087), the TLS port (default 8443). */
	public static void main(String[] args) throws Exception {
		VendorServer s = start(new File(args.length > 0 ? args[0] : "vendorserver-data"),
				args.length > 1 ? Integer.parseInt(args[1]) : 8087);
		int httpsPort = s.startHttps(args.length > 2 ? Integer.parseInt(args[2]) : 8443);
		System.out.println("VendorServer listening on 127.0.0.1:" + s.port() + ", TLS on " + httpsPort);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
			String[] segs = path.replaceAll("^/+", "").split("/");
			String page = segs[segs.length - 1];
			if (segs[0].equals("Upgrade")) {
				html(ex, "Upgrade", "<p>Purchases and upgrades are not available on this server. Nothing is paid.</p>");
				return;
			}
			switch (page) {
			case "UploadFiles5.aspx": upload(ex, q); break;
			case "GetBackupSet2.aspx": listSets(ex, q); break;
			case "GetBackup.aspx": sendFile(ex, q, false); break;
			case "GetMetaData.aspx": sendFile(ex, q, true); break;
			case "DeleteBackupSet2.aspx": deleteSets(ex, q); break;
			case "GetUsedOnlineSpace.aspx":
				text(ex, 200, size(accountDir(q)) + "," + config().getProperty("quota", "100000000"));
				break;
			case "ChangePwd.aspx": changePassword(ex, q); break;
			case "CurrentVersion.aspx": currentVersion(ex, q, segs.length > 1 ? segs[0] : ""); break;
			case "AuthOrder.aspx": text(ex, 200, "2"); break;
			case "ThirdPartyApps.aspx":
				try (Writer w = new java.io.FileWriter(new File(dataDir, "thirdpartyapps.txt"), true)) {
					w.write(String.join("\n", value(q, "a").split("~")) + "\n");
				}
				text(ex, 200, "OK");
				break;
			case "GetFileLink.aspx":
				html(ex, "Upgrade", "<p>Latest version: "
						+ config().getProperty((segs.length > 1 ? segs[0] : "") + ".latest", "0")
						+ "</p><p>No file to download on this server.</p>");
				break;
			default: text(ex, 404, "Not found");
			}
		} catch (Exception e) {
			e.printStackTrace();
			text(ex, 500, "ER" + e);
		} finally {
			ex.close();
		}
	}

	// ---- pages ----

	private void upload(HttpExchange ex, Map<String, String> q) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String boundary = type.replaceAll(".*boundary=\"?([^\";]*).*", "$1");
		Map<String, String> fields = new HashMap<String, String>();
		byte[] content = null;
		for (byte[] part : split(readAll(ex.getRequestBody()), ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1))) {
			int end = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
			if (end < 0)
				continue;
			String headers = new String(part, 0, end, StandardCharsets.UTF_8);
			byte[] body = Arrays.copyOfRange(part, end + 4, part.length - 2);
			String name = headers.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
			if (headers.contains("filename="))
				content = body;
			else
				fields.put(name, new String(body, StandardCharsets.UTF_8));
		}
		String filenum = fields.containsKey("filenum") ? fields.get("filenum") : "0";
		String remote = fields.get("f");
		if (content == null || remote == null) {
			text(ex, 200, "0,0,0," + filenum + ",No file sent");
			return;
		}
		int sep = remote.indexOf('/');
		File target = resolve(accountDir(q), sep < 0 ? remote : remote.substring(sep + 1));
		long quota = Long.parseLong(config().getProperty("quota", "100000000"));
		if (size(accountDir(q)) - (target.isFile() ? target.length() : 0) + content.length > quota) {
			text(ex, 200, "0,0,0," + filenum + ",Out of space exception");
			return;
		}
		target.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(target)) {
			out.write(content);
		}
		text(ex, 200, "1," + content.length + ",1," + filenum + ",");
	}

	private void listSets(HttpExchange ex, Map<String, String> q) throws IOException {
		boolean data = value(q, "ad").equals("1");
		StringBuilder sb = new StringBuilder();
		File[] files = accountDir(q).listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File f : files) {
				if (data && f.isFile() && f.getName().endsWith(".zip"))
					sb.append(f.getName().substring(0, f.getName().length() - 4)).append('|').append(f.length()).append("|0\n");
				else if (!data && f.isDirectory())
					sb.append(f.getName()).append('|').append(size(f)).append("|1\n");
			}
		}
		text(ex, 200, sb.length() == 0 ? "ERNo backup sets found." : sb.toString());
	}

	private void sendFile(HttpExchange ex, Map<String, String> q, boolean meta) throws IOException {
		File f = resolve(accountDir(q), value(q, "f"));
		if (!f.exists() && value(q, "ad").equals("1") && !f.getName().endsWith(".zip"))
			f = new File(f.getPath() + ".zip");
		if (f.isDirectory())
			f = metaFile(f);
		if (f == null || !f.isFile()) {
			if (meta)
				text(ex, 200, "");
			else
				text(ex, 404, "Not found");
			return;
		}
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + f.getName() + "\"");
		ex.sendResponseHeaders(200, f.length() == 0 ? -1 : f.length());
		try (InputStream in = new FileInputStream(f); OutputStream out = ex.getResponseBody()) {
			in.transferTo(out);
		}
	}

	private void deleteSets(HttpExchange ex, Map<String, String> q) throws IOException {
		File dir = accountDir(q);
		for (String name : value(q, "f").split("~")) {
			File f = resolve(dir, name);
			if (name.equals("") || !f.exists()) {
				text(ex, 200, "ERBackup set not found: " + name);
				return;
			}
			delete(f);
		}
		text(ex, 200, "OK");
	}

	private void changePassword(HttpExchange ex, Map<String, String> q) throws IOException {
		Properties account = account(q);
		if (!account.getProperty("pin").equals(value(q, "pin"))) {
			text(ex, 200, "");
			return;
		}
		String np = value(q, "np");
		String e = value(q, "e");
		if (np.length() < 4 || np.length() > 15 || e.indexOf('@') < 0) {
			text(ex, 200, "F");
			return;
		}
		account.setProperty("password", np);
		account.setProperty("email", e);
		account.setProperty("passwordState", "0");
		saveAccount(q, account);
		text(ex, 200, "S");
	}

	private void currentVersion(HttpExchange ex, Map<String, String> q, String product) throws IOException {
		Properties c = config();
		Properties account = account(q);
		text(ex, 200, c.getProperty(product + ".latest", "0") + "," + c.getProperty(product + ".minimum", "0") + ","
				+ account.getProperty("pin") + "," + c.getProperty(product + ".showNotes", "0") + ","
				+ account.getProperty("password") + "," + account.getProperty("passwordState") + ",0,2,0,0,0,0,0,"
				+ c.getProperty(product + ".pageCount", "0") + "#%" + c.getProperty(product + ".notes", ""));
	}

	// ---- accounts and files ----

	private Properties config() throws IOException {
		return load(new File(dataDir, "server.properties"));
	}

	private synchronized Properties account(Map<String, String> q) throws IOException {
		File f = new File(dataDir, "accounts/" + safe(value(q, "u")) + ".properties");
		Properties p = load(f);
		if (!f.exists()) {
			p.setProperty("pin", String.valueOf(100000 + random.nextInt(900000)));
			p.setProperty("password", Long.toString(Math.abs(random.nextLong()), 36).substring(0, 8));
			p.setProperty("email", "");
			p.setProperty("passwordState", config().getProperty("askPasswordChange", "0"));
			saveAccount(q, p);
		}
		return p;
	}

	private void saveAccount(Map<String, String> q, Properties p) throws IOException {
		File f = new File(dataDir, "accounts/" + safe(value(q, "u")) + ".properties");
		f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f)) {
			p.store(out, "account");
		}
	}

	private File accountDir(Map<String, String> q) throws IOException {
		account(q);
		File dir = new File(dataDir, "files/" + safe(value(q, "u")));
		dir.mkdirs();
		return dir;
	}

	/** A path below dir; names that would leave it are refused. */
	private static File resolve(File dir, String relative) throws IOException {
		for (String s : relative.split("/"))
			if (s.equals(".."))
				throw new IOException("Bad file name: " + relative);
		return new File(dir, relative);
	}

	private static String safe(String u) throws IOException {
		if (u.equals("") || u.contains("/") || u.contains(".."))
			throw new IOException("Bad account: " + u);
		return u;
	}

	/** The set folder's meta database: its newest file that is no content file. */
	private static File metaFile(File set) {
		File meta = null;
		File[] files = set.listFiles();
		if (files != null)
			for (File f : files) {
				String n = f.getName();
				if (f.isFile() && !n.endsWith(".apk") && !n.endsWith(".zip") && !n.startsWith("Photo_")
						&& !n.startsWith("Music_") && !n.startsWith("Video_")
						&& (meta == null || f.lastModified() > meta.lastModified()))
					meta = f;
			}
		return meta;
	}

	private static long size(File f) {
		if (f.isFile())
			return f.length();
		long n = 0;
		File[] files = f.listFiles();
		if (files != null)
			for (File c : files)
				n += size(c);
		return n;
	}

	private static void delete(File f) {
		File[] files = f.listFiles();
		if (files != null)
			for (File c : files)
				delete(c);
		f.delete();
	}

	private static Properties load(File f) throws IOException {
		Properties p = new Properties();
		if (f.exists())
			try (InputStream in = new FileInputStream(f)) {
				p.load(in);
			}
		return p;
	}

	// ---- HTTP plumbing ----

	private static Map<String, String> parseQuery(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		return q;
	}

	private static String value(Map<String, String> q, String key) {
		String v = q.get(key);
		return v == null ? "" : v;
	}

	private static void text(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static void html(HttpExchange ex, String title, String body) throws IOException {
		byte[] bytes = ("<html><head><title>" + title + "</title></head><body>" + body + "</body></html>")
				.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}

	/** The parts between the boundaries, each starting after its boundary line's CRLF. */
	private static List<byte[]> split(byte[] body, byte[] boundary) {
		List<byte[]> parts = new ArrayList<byte[]>();
		int at = indexOf(body, boundary, 0);
		while (at >= 0) {
			int next = indexOf(body, boundary, at + boundary.length);
			if (next < 0)
				break;
			parts.add(Arrays.copyOfRange(body, at + boundary.length + 2, next));
			at = next;
		}
		return parts;
	}
}
