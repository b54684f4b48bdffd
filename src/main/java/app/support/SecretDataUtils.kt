/*
 * Hybrid RSA and AES encryption for push payloads and the device key exchange. getKeyPair finds
 * the device RSA pair in the Android keystore, then in Preferences, and otherwise generates one.
 * getDeviceSecuredKeys makes a random AES key, encrypts the device public key under it and wraps
 * that AES key with the server's RSA public key, while decryptPush runs the opposite path. Each
 * crypto step catches its own exceptions, logs them and returns null.
 */
package app.support

import android.content.Context
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import app.push2.KeyExchange
import java.security.Key
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.PublicKey
import java.security.SecureRandom
import java.security.cert.Certificate
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import java.util.Calendar
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

class SecretDataUtils {

    // This is the alias of the key in the android keystore
    private val KEY_ALIAS = "KEYALIAS"
    private val KEYSTORE_PROVIDER = "AndroidKeyStore"

    /**
     * The OAEP padding must match on both sides, so encryptRSA and decryptRSA use this same
     * transformation.
     */
    private val RSA_TRANSFORMATION = "RSA/ECB/OAEPPadding"
    private val RSA_ALGORITHM = "RSA"

    /**
     * Shared by encryptAES and decryptAES; PKCS7 padding rounds the ciphertext up to a whole
     * 16-byte block.
     */
    private val AES_TRANSFORMATION = "AES/ECB/PKCS7Padding"
    private val AES_ALGORITHM = "AES"

    /**
     * Holds the AES key made by the latest getDeviceSecuredKeys call and is overwritten on every
     * call; the AES helpers use a local variable of the same name instead.
     */
    private var aesKey: ByteArray? = null

    private val HEX_CHARS = "0123456789ABCDEF"

    /**
     * Strips the PEM header, footer and line breaks so that only the Base64 body of the DER key is
     * left for Base64.decode.
     */
    fun cleanPublicKey(key: String): String {
        return key
                .replace("-----BEGIN PUBLIC KEY-----", "")
                .replace("-----END PUBLIC KEY-----", "")
                .replace("\r", "")
                .replace("\n", "")
    }

    /**
     * securedKey is the Base64 RSA-wrapped AES key and securedData is the Base64 AES ciphertext;
     * the result is the UTF-8 plaintext, or null if unwrapping, decoding or decryption fails.
     */
    fun decryptPush(parKeyPrivate: PrivateKey?, securedKey: String, securedData: String): String? {


        val logBuilder = LogBuilder("[IND]SecretDataUtils#decryptPush")

        try {


            // decryptRSA already returns null on its own failures, so a null here skips the
            // payload and falls through to the final return null.
            val rsaVal = decryptRSA(parKeyPrivate, securedKey)

            if (rsaVal != null) {


                val securedDataArray = Base64.decode(securedData, Base64.DEFAULT)

                val plainText = decryptAES(rsaVal, securedDataArray)

                return if (plainText != null) {
                    plainText.toString(Charsets.UTF_8)
                } else {
                    null
                }
            }

        } catch (parEx: Exception) {
            logBuilder
                    .appendError("decryptPush:  " + parEx.localizedMessage)
                    .appendError(parEx.stackTraceToString())
                    .flush()
        }

        return null

    }


    /**
     * A null private key makes init throw; that exception is caught and turned into null like any
     * other failure.
     */
    private fun decryptRSA(privateKey: PrivateKey?, securedKey: String): ByteArray? {

        val logBuilder = LogBuilder("[IND]SecretDataUtils#decryptPushRSA")

        try {
            val rsaCipher = Cipher.getInstance(RSA_TRANSFORMATION)

            rsaCipher.init(Cipher.DECRYPT_MODE, privateKey)

            return rsaCipher.doFinal(Base64.decode(securedKey, Base64.DEFAULT))

        } catch (parEx: Exception) {
            logBuilder
                    .appendError("decryptPushRSA: " + parEx.localizedMessage)
                    .appendError(parEx.stackTraceToString())
                    .flush()
        }

        return null

    }


    /**
     * randomAESKey must be 16, 24 or 32 bytes long for AES, because any other length fails in init
     * and yields null.
     */
    private fun decryptAES(randomAESKey: ByteArray, encryptedText: ByteArray): ByteArray? {


        val logBuilder = LogBuilder("[IND]SecretDataUtils#decryptAES")

        try {
            val aesKey = SecretKeySpec(randomAESKey, AES_ALGORITHM)

            val cipher = Cipher.getInstance(AES_TRANSFORMATION)

            cipher.init(Cipher.DECRYPT_MODE, aesKey)

            return cipher.doFinal(encryptedText)

        } catch (parEx: Exception) {
            logBuilder
                    .appendError("decryptAES: " + parEx.localizedMessage)
                    .appendError(parEx.stackTraceToString())
                    .flush()
        }

        return null
    }

    /**
     * Returns null unless both parts succeed: a null parKey leaves the device part empty, and a
     * bad server key leaves the AES part empty.
     */
    fun getDeviceSecuredKeys(parKey: KeyPair?, publicKeyServerString: String): KeyExchange? {

        val logBuilder = LogBuilder("[IND]SecretDataUtils#getDeviceSecuredKeys")

        try {
            // get the server public key

            val serverPublicPEMKey = cleanPublicKey(publicKeyServerString)

            val aPublic = parKey?.public
            val privateKey = parKey?.private

            val aesRandom = randomString(32)

            // 32 hex characters read as Base64 decode to 24 bytes (32 / 4 * 3), so the session key
            // is a 192-bit AES key.
            aesKey = Base64.decode(aesRandom, Base64.DEFAULT)

            if (aesKey != null) {

                // Encrypts the X.509 encoding of the device public key; a typical 294-byte RSA
                // 2048 encoding pads up to 304 bytes, which is 19 AES blocks.
                val enDeviceRandom = aPublic?.encoded?.let { encryptAES(aesKey as ByteArray, it) }

                var serverEnDeviceRandom = ""

                if (enDeviceRandom != null) {
                    // Base64.DEFAULT wraps lines and ends with a newline, so the receiver has to
                    // accept line breaks.
                    serverEnDeviceRandom = enDeviceRandom.let { Base64.encodeToString(it, Base64.DEFAULT) }
                }


                val serverPublicDER = Base64.decode(serverPublicPEMKey, Base64.DEFAULT)
                // The same AES key is wrapped with the server public key, so the server recovers
                // it with its private key and then uses it to open the device key.
                val enAESRandom = encryptRSA(serverPublicDER, aesKey as ByteArray)

                var serverEnAESrandom = ""

                if (enAESRandom != null) {
                    serverEnAESrandom = enAESRandom.let { Base64.encodeToString(it, Base64.DEFAULT) }
                }

                if (serverEnDeviceRandom.isNotEmpty() && serverEnAESrandom.isNotEmpty()) {
                    return KeyExchange(serverEnDeviceRandom, serverEnAESrandom)
                }


            }

        } catch (e: java.lang.Exception) {
            logBuilder.appendError("exception getDeviceSecuredKeys: " + e.localizedMessage).appendError(e.stackTraceToString()).flush()
        }

        return null

    }

    private fun encryptAES(randomAESKey: ByteArray, plainText: ByteArray): ByteArray? {

        val logBuilder = LogBuilder("[IND]SecretDataUtils#encryptAES")

        try {
            val aesKey = SecretKeySpec(randomAESKey, AES_ALGORITHM)

            val cipher = Cipher.getInstance(AES_TRANSFORMATION)

            cipher.init(Cipher.ENCRYPT_MODE, aesKey)

            return cipher.doFinal(plainText)


        } catch (parEx: Exception) {
            logBuilder
                    .appendError("encryptAES: " + parEx.localizedMessage)
                    .appendError(parEx.stackTraceToString())
                    .flush()
        }

        return null

    }

    /**
     * publicKey must be DER X.509 SubjectPublicKeyInfo bytes, as produced by decoding the cleaned
     * PEM; any other bytes fail in generatePublic and yield null.
     */
    private fun encryptRSA(publicKey: ByteArray, plainText: ByteArray): ByteArray? {

        val logBuilder = LogBuilder("[IND]SecretDataUtils#encryptRSA")

        try {
            val publicKeySpec = X509EncodedKeySpec(publicKey)

            val pubKeyFactory = KeyFactory.getInstance(RSA_ALGORITHM)

            val pubKey = pubKeyFactory.generatePublic(publicKeySpec)

            val rsaCipher = Cipher.getInstance(RSA_TRANSFORMATION)

            rsaCipher.init(Cipher.ENCRYPT_MODE, pubKey)

            return rsaCipher.doFinal(plainText)

        } catch (parEx: Exception) {
            logBuilder
                    .appendError("encryptRSA: " + parEx.localizedMessage)
                    .appendError(parEx.stackTraceToString())
                    .flush()
        }

        return null
    }


    /**
     * Each character is drawn independently from SecureRandom over the 16 hex digits, so 32
     * characters carry 128 bits of randomness.
     */
    private fun randomString(sizeOfRandomString: Int): String {

        val random = SecureRandom()
        val randomString = StringBuilder(sizeOfRandomString)

        for (i in 0 until sizeOfRandomString) {
            randomString.append(HEX_CHARS[random.nextInt(HEX_CHARS.length)])
        }
        return randomString.toString()
    }


    /**
     * Tries three sources in order and returns the first one that works: the keystore entry under
     * KEY_ALIAS, the Base64 pair in Preferences, then a freshly generated pair. It returns null
     * only when generation also fails.
     */
    fun getKeyPair(context: Context): KeyPair? {

        val logBuilder = LogBuilder("[IND]SecretDataUtils#getKeyPair", context)

        var privateKey: PrivateKey? = null
        var publicKey: PublicKey? = null
        try {
            val keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER)
            if (keyStore != null) {
                logBuilder.appendDebug("generateKey path")
                // AndroidKeyStore must be loaded, with null parameters, before its entries can be
                // read.
                keyStore.load(null, null)
                val key: Key? = keyStore.getKey(KEY_ALIAS, null)
                val cert: Certificate? = keyStore.getCertificate(KEY_ALIAS)
                publicKey = cert?.publicKey

                // Return a key pair
                if (key is PrivateKey && publicKey != null) {
                    return KeyPair(publicKey, key)
                }
            }

        } catch (ex: Exception) {
            logBuilder
                    .appendWarning("KeyPair path:")
                    .appendWarning(ex.localizedMessage)
                    .appendDebug(ex.stackTraceToString())
                    .flush()
        }


        // Fall back to the key pair kept in the preferences
        try {
            // Both stored strings must exist; the private key is PKCS#8 and the public key is
            // X.509, which are the formats storeKeyPair writes.
            if (Preferences.getPrivateKey(context) != null && Preferences.getPublicKey(context) != null) {
                logBuilder.appendDebug("SharedPreferences path")
                var privateDecodedKey = Base64.decode(Preferences.getPrivateKey(context), Base64.DEFAULT)

                val privateKeySpec = PKCS8EncodedKeySpec(privateDecodedKey)

                privateKey = KeyFactory.getInstance(RSA_ALGORITHM).generatePrivate(privateKeySpec)

                privateDecodedKey = Base64.decode(Preferences.getPublicKey(context), Base64.DEFAULT)

                val publicKeySpec = X509EncodedKeySpec(privateDecodedKey)

                publicKey = KeyFactory.getInstance(RSA_ALGORITHM).generatePublic(publicKeySpec)

                return KeyPair(publicKey, privateKey)
            }

        } catch (ex: Exception) {
            logBuilder
                    .appendWarning("SharedPreferences path:")
                    .appendWarning(ex.localizedMessage)
                    .appendDebug(ex.stackTraceToString())
                    .flush()

        }



        try {
            logBuilder.appendDebug("generateKey path")
            // On API 23 and above this creates a new keystore entry, which the first step finds
            // next time; below that level the pair is saved to Preferences instead.
            return generateKeyPair(context)
        } catch (ex: Exception) {
            logBuilder
                    .appendWarning("generateKey path:")
                    .appendWarning(ex.localizedMessage)
                    .appendDebug(ex.stackTraceToString())
                    .flush()
            return null

        }


    }

    /**
     * Because getKeyPair can generate and persist a new pair, this call may create keys as a side
     * effect.
     */
    fun getPrivateKey(context: Context): PrivateKey? {
        return getKeyPair(context)?.private
    }

    /**
     * Saves the encoded keys as Base64 so that the Preferences step in getKeyPair can rebuild
     * them; null halves are skipped.
     */
    private fun storeKeyPair(context: Context, keyPair: KeyPair?) {
        if (keyPair != null && keyPair.private != null) {
            Preferences.setPrivateKey(context, Base64.encodeToString(keyPair.private.encoded, Base64.DEFAULT))
        }
        if (keyPair != null && keyPair.public != null) {
            Preferences.setPublicKey(context, Base64.encodeToString(keyPair.public.encoded, Base64.DEFAULT))
        }

    }

    /**
     * On API 23 and above the private key stays inside AndroidKeyStore, limited to encrypt and
     * decrypt with OAEP and ECB to match RSA_TRANSFORMATION. Older versions generate a software
     * pair of the same size and persist it.
     */
    private fun generateKeyPair(context: Context): KeyPair? {
        var keyPair: KeyPair? = null
        try {

            var calendar = Calendar.getInstance()

            calendar.add(Calendar.YEAR, 1)



            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {



                val generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, KEYSTORE_PROVIDER)
                val spec = KeyGenParameterSpec.Builder(
                        KEY_ALIAS,
                        KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)

                        .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA1)
                        .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                        .setKeySize(KEY_SIZE)
                        .build()

                generator.initialize(spec)

                keyPair = generator.genKeyPair()

            } else {

                var generator: KeyPairGenerator? = KeyPairGenerator.getInstance(RSA_ALGORITHM)
                generator?.initialize(KEY_SIZE, SecureRandom())


                keyPair = generator?.genKeyPair()
                storeKeyPair(context, keyPair)
            }



        } catch (e: Exception) {
            // Any failure returns null, which getKeyPair passes straight back to its caller.
            e.printStackTrace()
            return null
        }

        return keyPair
    }

    companion object {
        /**
         * RSA modulus size in bits for both generation branches; 2048 bits means 256-byte RSA
         * ciphertexts.
         */
        private const val KEY_SIZE = 2048
    }
}
