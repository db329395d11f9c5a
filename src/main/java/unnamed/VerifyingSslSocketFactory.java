/*
 * Serves Apache HttpClient both as a plain and as a layered socket factory, so direct and
 * tunnelled HTTPS connections both get TLS sockets. Every socket comes from one lazily created
 * SSLContext whose only trust manager is a PlatformTrustManager. Both connectSocket and the
 * layered createSocket then run a shared BrowserCompatHostnameVerifier against the host they were
 * asked for. The verify call throws an IOException on a mismatch, so a socket is returned only
 * when its certificate names fit that host.
 */
package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * HttpClient socket factory producing TLS sockets from a context built with PlatformTrustManager;
 * each socket's certificate must also be issued for the host it was asked for.
 */
public class VerifyingSslSocketFactory implements LayeredSocketFactory, SocketFactory {
	/**
	 * Null until the first socket is requested. Each factory instance builds and keeps its own
	 * context.
	 */
	private SSLContext sslContext = null;
	/**
	 * Static, so every instance checks host names with the same verifier.
	 */
	private static final X509HostnameVerifier hostnameVerifier = new BrowserCompatHostnameVerifier();

	private static SSLContext createTlsContext() throws IOException {
		TrustManager[] trustManagers = new TrustManager[] { new PlatformTrustManager() };

		// Install the trust manager
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			// No key managers are passed, so no client certificate is offered. The null
			// SecureRandom means the default source is used.
			context.init(null, trustManagers, null);
			return context;
		} catch (Exception ex) {
			// Setup errors are rewrapped as IOException to fit the factory's method signatures.
			throw new IOException(ex.getMessage());
		}
	}

	/**
	 * Built on first use and then reused for every later socket.
	 */
	private SSLContext getSslContext() throws IOException {
		// Built on the first call; every later call returns the same context.
		if (sslContext == null) {
			sslContext = createTlsContext();
		}
		return sslContext;
	}

	@Override
	public Socket connectSocket(Socket socket, String host, int port,
			InetAddress localAddress, int localPort, HttpParams params)
			throws IOException
		{	
			// Both values are read from the client's HttpParams. A value of 0 means no limit.
			int connectionTimeout = HttpConnectionParams.getConnectionTimeout(params);
			int soTimeout = HttpConnectionParams.getSoTimeout(params);
		 
			// InetSocketAddress resolves the host here. An unresolvable name stays unresolved, and
			// connect then throws UnknownHostException.
			InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
			// A passed-in socket must be an SSLSocket or the cast throws ClassCastException.
			SSLSocket sslSocket = (SSLSocket)((socket != null) ? socket : createSocket());
		 
			// Binds only when a local address or positive port is given; a negative port becomes
			// 0, letting the system choose.
			if ((localAddress != null) || (localPort > 0))
			{
				// we need to bind explicitly
				if (localPort < 0)
				{
					localPort = 0; // indicates "any"
				}
		 
				// A null localAddress with a port gives the wildcard address on that port.
				InetSocketAddress isa = new InetSocketAddress(localAddress, localPort);
				sslSocket.bind(isa);
			}
		 
			// Both timeouts come from params; 0 means wait without limit.
			sslSocket.connect(remoteAddress, connectionTimeout);
			// The read timeout is set after connect and applies to every later read on the socket.
			sslSocket.setSoTimeout(soTimeout);
			// The requested host name, not the resolved address, is matched against the
			// certificate. A certificate for localhost is therefore refused when the same server
			// is reached as another name.
			hostnameVerifier.verify(host, sslSocket);
		 
			return sslSocket;
		}

	@Override
	public Socket createSocket() throws IOException
	{  
		// Returns an unconnected socket; connectSocket binds and connects it later.
		return getSslContext().getSocketFactory().createSocket();
	}

	@Override
	public boolean isSecure(Socket sock) throws IllegalArgumentException
	{  
		// Every socket is reported secure, whatever is passed.
		return true;
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
			throws IOException
	{     
		// Layers TLS over an already connected socket, such as a proxy tunnel. With autoClose
		// true, closing the TLS socket also closes the one beneath it.
		SSLSocket sslSocket = (SSLSocket) getSslContext().getSocketFactory().createSocket(socket, host, port, autoClose);
		hostnameVerifier.verify(host, sslSocket);
		return sslSocket;
	}

	@Override
	public boolean equals(Object obj) {
		// All instances compare equal and share one class-based hash code, keeping equals and
		// hashCode consistent.
		return ((obj != null) && obj.getClass().equals(VerifyingSslSocketFactory.class));
	}

	@Override
	public int hashCode() {
		return VerifyingSslSocketFactory.class.hashCode();
	}
}
