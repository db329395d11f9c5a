package mobiroostore;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Stand-in for the Mobiroo store's library server (appLibrary.aspx), which can't be had here: it
 * listens on 127.0.0.1 and refuses every request (HTTP 403, "Refused"), so the Mobiroo splash
 * loads no library and shows its error screen. The app finds it through the preference
 * libraryServerAddress ("//host:port").
 */
public class LibraryServer {

	private final HttpServer server;

	private LibraryServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", ex -> {
			byte[] body = "Refused".getBytes("UTF-8");
			ex.sendResponseHeaders(403, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	/** Starts refusing on 127.0.0.1:port (0 = any free port). */
	public static LibraryServer start(int port) throws IOException {
		return new LibraryServer(port);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Argument: the port (default 8089). */
	public static void main(String[] args) throws IOException {
		LibraryServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("LibraryServer refusing on 127.0.0.1:" + s.port());
	}
}
