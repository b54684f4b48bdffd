/*
 * Tests the connection core under Robolectric: the default instance and JSON options, the service
 * factory registry, the bean maps, the per-package instance registry and TLS trust. These objects
 * are process-wide singletons, so state left by one test can reach another. The registry test
 * therefore compares against whatever default exists, using safe calls.
 */
package agconnect

import agconnect.core.AGConnectInstance
import agconnect.core.AGConnectOptionsBuilder
import agconnect.core.Priority
import agconnect.core.ServiceRegistry
import agconnect.network.GrsSslSupport
import android.app.Activity
import app.bean.ApplicationBean
import app.bean.ServiceBean
import app.bean.ServingsBean
import app.instances.InstanceRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBuild
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLServerSocket
import javax.net.ssl.SSLSocket
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class AgconnectTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A nested client object and a top-level region, read below through slash paths such as
     * client/api_key.
     */
    private val config = """{"client":{"app_id":"app-123","api_key":"k-9"},"region":"EU"}"""

    @Test
    fun instancesAndOptions() {
        AGConnectInstance.initialize(context)
        val default = AGConnectInstance.getDefault()
        // initialized once per process, with the application's context
        assertTrue(default.context is android.app.Application)
        // A second initialize keeps the first default instead of replacing it.
        AGConnectInstance.initialize(context)
        assertSame(default, AGConnectInstance.getDefault())

        val options = AGConnectOptionsBuilder().setInputStream(config.byteInputStream()).build(context)
        val instance = AGConnectInstance.create(options)
        assertSame(options, instance.options)
        assertEquals("app-123", instance.options.appId)
        assertEquals("k-9", instance.options.getString("client/api_key"))
        assertEquals("EU", instance.options.getString("region"))
        // A path that names an object rather than a value gives null.
        assertNull(instance.options.getString("client"))
        // Options with no priority set report LEVEL_0.
        assertEquals(Priority.LEVEL_0, instance.options.priority)
    }

    @Test
    fun serviceRegistryReplacesByName() {
        ServiceRegistry.register("push", ServiceRegistry.ServiceFactory { "first" })
        // The second factory replaces the first under the same name and receives the options,
        // giving second:app-123.
        ServiceRegistry.register("push", ServiceRegistry.ServiceFactory { "second:" + it.appId })
        val options = AGConnectOptionsBuilder().setInputStream(config.byteInputStream()).build(context)
        assertEquals("second:app-123", ServiceRegistry.getFactories().getValue("push").create(options))
    }

    @Test
    fun beansIgnoreEmptyNamesAndNullBeans() {
        val application = ApplicationBean()
        val servings = ServingsBean()
        application.putServings("grs", servings)
        // Empty names and null beans are not stored, so finding them, or finding by a null name,
        // gives null.
        application.putServings("", ServingsBean())
        application.putServings("none", null)
        assertSame(servings, application.findServings("grs"))
        assertNull(application.findServings(""))
        assertNull(application.findServings("none"))
        val group = ServiceBean()
        servings.putGroup("g1", group)
        servings.putGroup("", ServiceBean())
        assertSame(group, servings.findGroup("g1"))
        assertNull(servings.findGroup(null))
    }

    @Test
    fun oneRegistryEntryPerPackage() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val registry = InstanceRegistry.getInstance(context)
        // There is one registry per package, so the application and activity contexts give the
        // same object, and that object keeps the application context.
        assertSame(registry, InstanceRegistry.getInstance(activity))
        assertSame(context, registry.context)
        assertEquals(AGConnectInstance.getDefault()?.options?.appId, registry.appId)
        assertEquals(Priority.LEVEL_0, registry.priority)
    }

    /**
     * Returns true when the SDK factory completes a handshake with a loopback server using the
     * named store, and false on SSLHandshakeException. Any other failure, including a failed
     * assertion, fails the test.
     */
    private fun handshake(keyStore: String): Boolean {
        val store = KeyStore.getInstance("PKCS12").apply { AgconnectTest::class.java.getResourceAsStream("/tls/$keyStore")!!.use { load(it, "changeit".toCharArray()) } }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(store, "changeit".toCharArray()) }
        // Port 0 lets the system choose a free port, and a backlog of 1 is enough for the single
        // client.
        val server = SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) }.serverSocketFactory
            .createServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1")) as SSLServerSocket
        // The server side swallows its own failures, so a rejected handshake leaves no uncaught
        // exception in that thread.
        val serving = thread { runCatching { server.accept().use { (it as SSLSocket).startHandshake() } } }
        try {
            (GrsSslSupport.createSslSocketFactory(context).createSocket("127.0.0.1", server.localPort) as SSLSocket).use {
                it.startHandshake()
                // Even a trusted session must not verify for other.example.
                assertFalse(GrsSslSupport.getHostnameVerifier().verify("other.example", it.session))
            }
            return true
        } catch (e: SSLHandshakeException) {
            return false
        } finally {
            // Closing the server ends a pending accept if no client connected, so join cannot wait
            // forever.
            server.close()
            serving.join()
        }
    }

    @Test
    fun sslTrustsExactlyTheBundledCertificates() {
        assertTrue(handshake("pinned.p12"))
        assertFalse(handshake("other.p12"))
        // With the manufacturer set as here, building the factory must throw an AssertionError
        // instead of returning a factory.
        ShadowBuild.setManufacturer("HONOR")
        assertTrue(runCatching { GrsSslSupport.createSslSocketFactory(context) }.exceptionOrNull() is AssertionError)
    }
}
