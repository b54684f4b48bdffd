/*
 * Stand-in for React Native's DeviceEventManagerModule (see com/facebook/react/bridge/Bridge.kt): the emitter through
 * which native modules send events to JavaScript.
 */
package com.facebook.react.modules.core

import com.facebook.react.bridge.JavaScriptModule

/**
 * Unlike React Native's, an empty class holding only the emitter interface.
 */
class DeviceEventManagerModule {
    interface RCTDeviceEventEmitter : JavaScriptModule {
        fun emit(eventName: String, data: Any?)
    }
}
