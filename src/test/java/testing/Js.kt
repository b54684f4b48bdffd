/*
 * Helpers that play the JavaScript side of the bridge: jsMap builds a module method's map
 * argument, and JsCalls hands out named Callbacks that append each call's arguments to one list,
 * which tests read by name.
 */
package testing

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap

/** A JavaScript object literal, as the bridge hands it to a native method. */
fun jsMap(vararg entries: Pair<String, Any?>): WritableMap = Arguments.createMap().apply {
    // Only these value types are accepted; a Long, Double or List throws with the key as its
    // message.
    for ((key, value) in entries) when (value) {
        null -> putNull(key)
        is Boolean -> putBoolean(key, value)
        is Int -> putInt(key, value)
        is String -> putString(key, value)
        is ReadableMap -> putMap(key, value)
        is ReadableArray -> putArray(key, value)
        else -> throw IllegalArgumentException(key)
    }
}

/** What the JavaScript callbacks of a test received, in order, by name. */
class JsCalls {
    val calls: MutableList<Pair<String, List<Any?>>> = java.util.Collections.synchronizedList(mutableListOf())

    operator fun invoke(name: String) = Callback { args -> calls += name to args.toList() }

    fun named(name: String) = calls.filter { it.first == name }.map { it.second }
}
