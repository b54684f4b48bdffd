/*
 * Stand-in for Android's "AndroidKeyStore" security provider, a device facility that Robolectric (the SDK's host
 * under test) does not have: a KeyStore of type "AndroidKeyStore" and its RSA KeyPairGenerator. It keeps the key
 * pairs it generates for a KeyGenParameterSpec in memory for the life of the process. The host installs it once with
 * install().
 */
package androidkeystore

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyPairGeneratorSpi
import java.security.KeyStoreSpi
import java.security.PrivateKey
import java.security.Provider
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap

class AndroidKeyStoreProvider : Provider("AndroidKeyStore", "1.0", "in-memory stand-in for the device key store") {
    init {
        put("KeyStore.AndroidKeyStore", Store::class.java.name)
        // Only RSA pair generation is registered; Android's provider also generates EC pairs and
        // secret keys.
        put("KeyPairGenerator.RSA", Generator::class.java.name)
    }

    companion object {
        private val entries = ConcurrentHashMap<String, KeyPair>()

        @JvmStatic
        fun install() {
            if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(AndroidKeyStoreProvider())
        }
    }

    /** A certificate that only carries the public key of a stored pair. */
    class PublicKeyCertificate(private val key: PublicKey) : Certificate("X.509") {
        override fun getEncoded(): ByteArray = key.encoded
        /**
         * Accepts any key, and getEncoded gives the key's encoding rather than a certificate,
         * unlike the self-signed X.509 certificate Android's store returns.
         */
        override fun verify(key: PublicKey?) {}
        override fun verify(key: PublicKey?, sigProvider: String?) {}
        override fun toString() = "PublicKeyCertificate(${key.algorithm})"
        override fun getPublicKey(): PublicKey = key
    }

    class Store : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? = entries[alias]?.private
        override fun engineGetCertificate(alias: String): Certificate? = entries[alias]?.let { PublicKeyCertificate(it.public) }
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = engineGetCertificate(alias)?.let { arrayOf(it) }
        /**
         * The time of the call, where Android's store gives the entry's creation time.
         */
        override fun engineGetCreationDate(alias: String): Date? = if (entries.containsKey(alias)) Date() else null
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<Certificate>) {
            entries[alias] = KeyPair(chain[0].publicKey, key as PrivateKey)
        }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<Certificate>) = throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineDeleteEntry(alias: String) { entries.remove(alias) }
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(entries.keys.toList())
        override fun engineContainsAlias(alias: String) = entries.containsKey(alias)
        override fun engineSize() = entries.size
        override fun engineIsKeyEntry(alias: String) = entries.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = entries.entries.firstOrNull { it.value.public == cert.publicKey }?.key
        override fun engineStore(stream: OutputStream?, password: CharArray?) {}
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
    }

    class Generator : KeyPairGeneratorSpi() {
        private var alias: String? = null
        private var keySize = 2048
        private var random: SecureRandom? = null

        override fun initialize(keysize: Int, random: SecureRandom?) {
            keySize = keysize
            this.random = random
        }

        override fun initialize(params: AlgorithmParameterSpec, random: SecureRandom?) {
            // Only the alias and key size are read from the spec; Android also enforces the spec's
            // purposes and paddings on the keys.
            val spec = params as KeyGenParameterSpec
            alias = spec.keystoreAlias
            if (spec.keySize > 0) keySize = spec.keySize
            this.random = random
        }

        override fun generateKeyPair(): KeyPair {
            val generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign")
            generator.initialize(keySize, random ?: SecureRandom())
            return generator.generateKeyPair().also { pair -> alias?.let { entries[it] = pair } }
        }
    }
}
