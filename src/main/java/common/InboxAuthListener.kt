/*
 * Declares a single call returning the JSON body; the interface holds no state.
 */
package common

import org.json.JSONObject

/**
 * Implemented by the host's Context when the inbox authenticates through a webhook: the JSON sent
 * to obtain an inbox token.
 */
interface InboxAuthListener {
    fun getAuthJson(): JSONObject
}
