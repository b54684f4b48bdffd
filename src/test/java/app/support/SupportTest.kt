/*
 * Covers the support helpers: log level mapping and filtering in LogBuilder, pairing of error
 * codes with texts, HMAC computation, decryption of a secured push, the sync expiry and the launch
 * intent fallback. Log output is read from Robolectric's ShadowLog by tag. Several tests rely on
 * Preferences written earlier in the same test, so the order of the set and read calls is part of
 * what each one checks.
 */
package app.support

import android.content.Intent
import android.util.Base64
import androidkeystore.AndroidKeyStoreProvider
import org.robolectric.RuntimeEnvironment
import app.push2.ErrorCode
import app.push2.ErrorText
import app.push2.LogLevel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class SupportTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Joins the messages logged under a tag with | so that several log lines compare as one
     * string.
     */
    private fun logged(tag: String) = ShadowLog.getLogsForTag(tag).joinToString("|") { it.msg }

    @Test
    fun logLevelRules() {
        // Numbers map to levels by position: 0 is DEBUG and 4 is ERROR.
        assertEquals(LogLevel.DEBUG, LogBuilder.toLogLevel(0))
        assertEquals(LogLevel.ERROR, LogBuilder.toLogLevel(4))
        // no context: the unset level reads as DEBUG and everything is kept
        LogBuilder("plain").appendDebug("d").appendInfo("i").flush()
        assertEquals("di", logged("plain"))
        // with a context a stored INFO is raised to WARNING
        Preferences.setLogLevel(context, LogLevel.INFO)
        LogBuilder("ctx", context).appendDebug("d").appendInfo("i").appendWarning("w").appendError("e").flush()
        assertEquals("we", logged("ctx"))
        // a record shows the code's number and the text of the same name
        LogBuilder("a-tag-longer-than-twenty-three").appendRecord(ErrorMapper.createErrorInfoById(4800, "x")).flush()
        // The tag is cut to 23 characters, and the message starts with the code's name followed by
        // its number.
        assertEquals("BAD_REQUEST_SERVER_ERROR 4800", logged("a-tag-longer-than-twent").substringBefore(":"))
    }

    @Test
    fun errorMapperPairsCodeWithTextOfSameName() {
        // Every code has a text of the same enum name.
        for (code in ErrorCode.values()) assertEquals(code.name, ErrorMapper.createErrorInfo(code, null).errorMessage.name)
        assertEquals(ErrorText.BAD_REQUEST_SERVER_ERROR, ErrorMapper.createErrorInfoById(4800, null).errorMessage)
        // an unknown status maps to the first code, GENERAL_ERROR
        assertEquals(ErrorCode.GENERAL_ERROR, ErrorMapper.createErrorInfoById(418, null).errorCode)
    }

    @Test
    fun hmacSha256() {
        // RFC 4231 test case 2
        assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843",
            DeviceUtils.computeHmac("HmacSHA256", "Jefe", "what do ya want for nothing?"))
        // A null message or an unknown algorithm gives an empty string instead of an exception.
        assertEquals("", DeviceUtils.computeHmac("HmacSHA256", "Jefe", null))
        assertEquals("", DeviceUtils.computeHmac("NoSuchMac", "Jefe", "x"))
    }

    @Test
    fun securedPushDecryptsWithTheDeviceKey() {
        // The keystore provider is installed so that getKeyPair can create and keep a key pair
        // under the test runtime.
        AndroidKeyStoreProvider.install()
        val utils = SecretDataUtils()
        val publicKey = utils.getKeyPair(context)!!.public
        // the server wraps a random AES key with the device's public key and encrypts the data with it
        val aesKey = ByteArray(32).also { SecureRandom().nextBytes(it) }
        val rsa = Cipher.getInstance("RSA/ECB/OAEPPadding").apply { init(Cipher.ENCRYPT_MODE, publicKey) }
        val aes = Cipher.getInstance("AES/ECB/PKCS5Padding").apply { init(Cipher.ENCRYPT_MODE, SecretKeySpec(aesKey, "AES")) }
        val securedKey = Base64.encodeToString(rsa.doFinal(aesKey), Base64.DEFAULT)
        // The data is encrypted with the plain AES key, and only that key is wrapped with RSA;
        // both travel as Base64.
        val securedData = Base64.encodeToString(aes.doFinal("secret payload".toByteArray()), Base64.DEFAULT)

        assertEquals("secret payload", utils.decryptPush(utils.getPrivateKey(context), securedKey, securedData))
        // A reversed key string cannot be unwrapped, and decryptPush then returns null.
        assertNull(utils.decryptPush(utils.getPrivateKey(context), securedKey.reversed(), securedData))
    }

    @Test
    fun expiryFollowsTheStoredSyncTime() {
        // With no timestamp stored, the service counts as expired.
        assertTrue(DeviceUtils2.isExpired(context))
        Preferences.setServiceSyncTime(context, 2)
        DeviceUtils2.updateExpiry(context)
        val left = Preferences.getServiceTimeStamp(context) - System.currentTimeMillis()
        // A sync time of 2 is read as hours, so the stored timestamp lands 2 × 3,600,000 ms ahead.
        // A minute is allowed for the test's own run time.
        assertTrue(left in (2 * 3600_000L - 60_000)..(2 * 3600_000L))
        assertFalse(DeviceUtils2.isExpired(context))
    }

    @Test
    fun launchIntentFallsBackToTheLauncher() {
        val fallback = IntentUtils.createLaunchIntent(context, "no.such.Activity")
        assertEquals(Intent.ACTION_MAIN, fallback.action)
        assertTrue(fallback.hasCategory(Intent.CATEGORY_LAUNCHER))
        // A class name that does not exist leads to a launcher intent with no component, started
        // as a new task that clears the old one.
        assertNull(fallback.component)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, fallback.flags)
    }
}
