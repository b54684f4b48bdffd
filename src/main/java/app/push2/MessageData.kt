package app.push2

/**
 * Every field starts null except enabled, which starts false; timeOffset being nullable keeps
 * unset distinct from zero.
 */
open class MessageData {
    companion object {}

    var platform: String? = null
    var version: String? = null
    var productName: String? = null
    var productVersion: String? = null
    var osName: String? = null
    var osVersion: String? = null
    var timeOffset: Int? = null
    var deviceBrand: String? = null
    var deviceModel: String? = null
    var enabled: Boolean = false
    var operator: String? = null
    var deviceType: String? = null
    var appVersion: String? = null
    var locale: String? = null
    var timeZone: String? = null
    var externalCode: String? = null
}
