/*
 * Base fixture for bridge tests; JUnit builds one instance per test, so each test gets a fresh
 * server, context, module and call record.
 */
package testing

import app.reactnative.bridge.OblazoPackage
import com.facebook.react.bridge.ReactApplicationContext
import com.oblazo.reactnative.EltaViaModule
import org.junit.After
import org.robolectric.RuntimeEnvironment
import sdkserver.SdkServer

/** The React Native host of the bridge tests: the server stand-in, the bridge context and the module OblazoPackage gives. */
abstract class BridgeHost {
    protected val context = RuntimeEnvironment.getApplication()!!
    protected val server = SdkServer()
    protected val reactContext = ReactApplicationContext(context)
    /**
     * Fails unless the package yields exactly one module and that module is an EltaViaModule.
     */
    protected val module = OblazoPackage().createNativeModules(reactContext).single() as EltaViaModule
    protected val js = JsCalls()

    @After
    fun stopServer() = server.close()
}
