package app.push2

import java.util.ArrayList

/**
 * journeyStateId, id and pushId start at zero, isDisposable true, silent false; every other field
 * starts null.
 */
open class ViewConfig {
    companion object {}
    var securedData: String? = null
    var data: String? = null
    var journeyStateId: Int = 0
    var isDisposable: Boolean = true
    var id: Int = 0
    var pushId: Int = 0
    var layoutType: ContentLayout? = null
    var silent: Boolean = false
    var icon: String? = null
    var campaignId: String? = null
    var title: String? = null
    var image: String? = null
    var sendingId: String? = null
    var body: String? = null
    var gifs: ArrayList<String>? = null
    var appKey: String? = null
}
