/*
 * HostnameVerifier that fetches HttpsURLConnection's current default verifier on every call and
 * returns its verdict unchanged.
 */
package unnamed;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class PlatformHostnameVerifier implements HostnameVerifier {

    @Override
    public boolean verify (String hostname, SSLSession session)
    {
        // Delegates to the platform default verifier, so mismatched hostnames are rejected.
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }

}
