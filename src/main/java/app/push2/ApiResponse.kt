package app.push2

/**
 * All three fields start null until something assigns them.
 */
open class ApiResponse {
    companion object {}

    var message: String? = null
    var data: JsonWrapper? = null
    var fields: Array<String?>? = null
}
