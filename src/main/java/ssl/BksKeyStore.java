/*
 * Loads a BKS key store from a stream with the given password and keeps it for getKeyStore.
 * Try-with-resources closes the stream whether loading succeeds or fails.
 */
package ssl;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

/**
 * A BKS key store read from a stream, which is closed afterwards.
 */
public class BksKeyStore {
    private final KeyStore keyStore;

    public BksKeyStore(InputStream inputStream, String password) throws IOException, NoSuchAlgorithmException {
        try (InputStream in = inputStream) {
            keyStore = KeyStore.getInstance("BKS");
            keyStore.load(in, password.toCharArray());
        } catch (KeyStoreException | CertificateException e) {
            // Store and certificate failures are rethrown as IOException with the cause kept, so
            // callers see only I/O and missing-algorithm errors.
            throw new IOException("cannot load the BKS store", e);
        }
    }

    public KeyStore getKeyStore() {
        return keyStore;
    }
}
