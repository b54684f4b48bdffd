/*
 * Holds a response's label, an action wrapped as JsonWrapper, and optional topic names.
 */
package app.push2

open class ApiResponse {
    companion object {}

    var label: String? = null
    var action: JsonWrapper? = null
    var topics: Array<String?>? = null
}
