/*
 * Registers native modules with React Native: one EltaViaModule per context and no view managers.
 */
package app.reactnative.bridge

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.oblazo.reactnative.EltaViaModule

class OblazoPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        val modules: MutableList<NativeModule> = ArrayList()
        modules.add(EltaViaModule(reactContext))
        // modules is copied into a List built by listOf, so React Native does not get the mutable
        // list.
        return listOf(*modules.toTypedArray())
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        return emptyList()
    }
}
