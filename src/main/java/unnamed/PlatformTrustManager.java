/*
 * X509TrustManager whose server check builds a TrustManagerFactory for the default algorithm on
 * each call. It defers to the first X509TrustManager that factory returns. Any failure reaches the
 * caller as a CertificateException.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Server chains are checked by the platform's default X509 trust manager.
 */
public class PlatformTrustManager implements X509TrustManager {

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType)
	{
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException 
	{
		// validate against the platform's default trust store
		TrustManager[] defaults;
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore loads the system default trust anchors.
			factory.init((KeyStore) null);
			defaults = factory.getTrustManagers();
		} catch (GeneralSecurityException e) {
			// Setup errors are wrapped, so callers only have to handle CertificateException.
			throw new CertificateException(e);
		}
		// Only the first X509TrustManager found is used, and its CertificateException propagates
		// to the caller.
		for (TrustManager manager : defaults) {
			if (manager instanceof X509TrustManager) {
				((X509TrustManager) manager).checkServerTrusted(chain, authType);
				return;
			}
		}
		// Reached only if the factory offers no X509TrustManager, so in that case a chain is
		// always rejected.
		throw new CertificateException("No default X509TrustManager");
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() 
	{
		// Empty array: no accepted issuers are advertised.
		return new X509Certificate[0];
	}

}
