/*
 * Supplies one shared hostname verifier and builds an SSL socket factory pinned to a key store
 * read from the app's assets. The asset name is the brand path from GrsApp followed by grs_sp.bks.
 * That stream is loaded into a BksKeyStore, which is then wrapped in a PinnedSslSocketFactory.
 */
package agconnect.network;

import android.content.Context;
import android.content.res.AssetManager;

import com.huawei.hms.framework.network.grs.GrsApp;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

import ssl.BksKeyStore;
import ssl.PinnedSslSocketFactory;
import hostname.HostnameVerifierImpl;

public class GrsSslSupport {
    private static final HostnameVerifier hostnameVerifier = new HostnameVerifierImpl();

    /**
     * To get GRS HostnameVerifier
     */
    public static HostnameVerifier getHostnameVerifier() {
        return hostnameVerifier;
    }

    /**
     * To get GRS SSLSocketFactory
     */
    public static SSLSocketFactory createSslSocketFactory(Context context) {
        try {
            // key store bundled in the app's assets, prefixed by the brand path
            AssetManager assets = context.getAssets();
            String bksName = GrsApp.getInstance().getBrand("/") + "grs_sp.bks";
            InputStream keyStoreInput = assets.open(bksName);
            BksKeyStore keyStore = new BksKeyStore(keyStoreInput, "");
            return new PinnedSslSocketFactory(keyStore);
        } catch (IOException | NoSuchAlgorithmException | KeyManagementException e) {
            // A missing asset or a failed SSL setup surfaces as AssertionError, which is an Error,
            // so callers that catch Exception will not catch it.
            throw new AssertionError(e);
        }
    }
}
