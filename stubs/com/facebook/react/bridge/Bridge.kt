/*
 * Stand-in for the React Native bridge types the SDK calls (com.facebook.react:react-android): the real bridge's maps
 * and arrays are native (JNI) and cannot load on the JVM. Here they are plain Java collections; the host (the example
 * or a test) plays JavaScript by calling the module's methods and reading what the callbacks receive.
 */
package com.facebook.react.bridge

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import com.facebook.react.modules.core.DeviceEventManagerModule

enum class ReadableType { Null, Boolean, Number, String, Map, Array }

interface ReadableMapKeySetIterator {
    fun hasNextKey(): Boolean
    fun nextKey(): String
}

interface ReadableMap {
    fun hasKey(name: String): Boolean
    fun getType(name: String): ReadableType
    fun getBoolean(name: String): Boolean
    fun getInt(name: String): Int
    fun getDouble(name: String): Double
    fun getString(name: String): String?
    fun getMap(name: String): ReadableMap?
    fun getArray(name: String): ReadableArray?
    fun keySetIterator(): ReadableMapKeySetIterator
    fun toHashMap(): HashMap<String, Any?>
}

interface WritableMap : ReadableMap {
    fun putNull(key: String)
    fun putBoolean(key: String, value: Boolean)
    fun putInt(key: String, value: Int)
    fun putDouble(key: String, value: Double)
    fun putString(key: String, value: String?)
    fun putMap(key: String, value: ReadableMap?)
    fun putArray(key: String, value: ReadableArray?)
}

interface ReadableArray {
    fun size(): Int
    fun getType(index: Int): ReadableType
    fun getInt(index: Int): Int
    fun getString(index: Int): String?
    fun getMap(index: Int): ReadableMap?
    fun toArrayList(): ArrayList<Any?>
}

/**
 * Only Int, String and map pushes exist here; React Native's WritableArray also pushes null,
 * booleans, doubles and arrays.
 */
interface WritableArray : ReadableArray {
    fun pushInt(value: Int)
    fun pushString(value: String?)
    fun pushMap(map: ReadableMap?)
}

private fun typeOf(value: Any?): ReadableType = when (value) {
    null -> ReadableType.Null
    is Boolean -> ReadableType.Boolean
    is Number -> ReadableType.Number
    is String -> ReadableType.String
    is ReadableMap -> ReadableType.Map
    else -> ReadableType.Array
}

private fun plain(value: Any?): Any? = when (value) {
    is ReadableMap -> value.toHashMap()
    is ReadableArray -> value.toArrayList()
    else -> value
}

/** A map held in a LinkedHashMap; the JS numbers it holds are Doubles or Ints. */
class JavaOnlyMap : WritableMap {
    private val values = LinkedHashMap<String, Any?>()

    override fun hasKey(name: String) = values.containsKey(name)
    override fun getType(name: String) = typeOf(values[name])
    override fun getBoolean(name: String) = values[name] as Boolean
    override fun getInt(name: String) = (values[name] as Number).toInt()
    override fun getDouble(name: String) = (values[name] as Number).toDouble()
    override fun getString(name: String) = values[name] as String?
    override fun getMap(name: String) = values[name] as ReadableMap?
    override fun getArray(name: String) = values[name] as ReadableArray?
    override fun toHashMap() = HashMap(values.mapValues { plain(it.value) })
    override fun keySetIterator() = object : ReadableMapKeySetIterator {
        private val keys = values.keys.toList().iterator()
        override fun hasNextKey() = keys.hasNext()
        override fun nextKey() = keys.next()
    }

    override fun putNull(key: String) { values[key] = null }
    override fun putBoolean(key: String, value: Boolean) { values[key] = value }
    override fun putInt(key: String, value: Int) { values[key] = value }
    override fun putDouble(key: String, value: Double) { values[key] = value }
    override fun putString(key: String, value: String?) { values[key] = value }
    override fun putMap(key: String, value: ReadableMap?) { values[key] = value }
    override fun putArray(key: String, value: ReadableArray?) { values[key] = value }
    override fun toString() = toHashMap().toString()
}

class JavaOnlyArray : WritableArray {
    private val values = ArrayList<Any?>()

    override fun size() = values.size
    override fun getType(index: Int) = typeOf(values[index])
    override fun getInt(index: Int) = (values[index] as Number).toInt()
    override fun getString(index: Int) = values[index] as String?
    override fun getMap(index: Int) = values[index] as ReadableMap?
    override fun toArrayList() = ArrayList(values.map { plain(it) })
    override fun pushInt(value: Int) { values.add(value) }
    override fun pushString(value: String?) { values.add(value) }
    override fun pushMap(map: ReadableMap?) { values.add(map) }
    override fun toString() = toArrayList().toString()
}

object Arguments {
    @JvmStatic
    fun createMap(): WritableMap = JavaOnlyMap()

    @JvmStatic
    fun createArray(): WritableArray = JavaOnlyArray()
}

/** A JavaScript function handed to a native method; the real bridge allows one call. */
fun interface Callback {
    /**
     * This stub does not enforce that single call: every invoke reaches the handler.
     */
    fun invoke(vararg args: Any?)
}

@Target(AnnotationTarget.FUNCTION)
annotation class ReactMethod(val isBlockingSynchronousMethod: Boolean = false)

interface JavaScriptModule

interface NativeModule {
    fun getName(): String
    fun invalidate() {}
}

/**
 * The bridge's context over the application. The host reports the foreground activity with onHostResume and
 * listens to the events modules emit with addEventListener (the JavaScript side of DeviceEventEmitter).
 */
open class ReactContext(base: Context) : ContextWrapper(base) {
    var currentActivity: Activity? = null
        private set
    private val listeners = mutableListOf<(String, Any?) -> Unit>()
    private val emitter = object : DeviceEventManagerModule.RCTDeviceEventEmitter {
        // Listeners run at once on the emitting thread, over a copy taken under the lock; React
        // Native queues the event to the JavaScript thread.
        override fun emit(eventName: String, data: Any?) = synchronized(listeners) { listeners.toList() }.forEach { it(eventName, data) }
    }

    /**
     * Only records the activity; React Native's onHostResume also notifies the context's lifecycle
     * event listeners.
     */
    fun onHostResume(activity: Activity?) {
        currentActivity = activity
    }

    fun addEventListener(listener: (String, Any?) -> Unit) {
        synchronized(listeners) { listeners.add(listener) }
    }

    /**
     * Any requested type gets the same emitter, where React Native returns a proxy for the
     * requested JavaScript module.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : JavaScriptModule> getJSModule(type: Class<T>): T = emitter as T
}

class ReactApplicationContext(context: Context) : ReactContext(context)

abstract class ReactContextBaseJavaModule(val reactApplicationContext: ReactApplicationContext) : NativeModule
