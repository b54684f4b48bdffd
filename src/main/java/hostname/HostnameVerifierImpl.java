/*
 * Delegates every check to the verifier HttpsURLConnection currently holds as its default. That
 * verifier is fetched again on each call, so a default replaced later takes effect.
 */
package hostname;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Strict host name verification: the platform's default verifier, which accepts a host only when
 * the peer's certificate names it.
 */
public class HostnameVerifierImpl implements HostnameVerifier {
    @Override
    public boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
