package app.push2

import java.util.ArrayList

/**
 * duration, width and height start at zero, enabled true, cancelable false; every other field
 * starts null.
 */
open class ViewConfig {
    companion object {}
    var title: String? = null
    var message: String? = null
    var duration: Int = 0
    var enabled: Boolean = true
    var width: Int = 0
    var height: Int = 0
    var layoutType: ContentLayout? = null
    var cancelable: Boolean = false
    var closeText: String? = null
    var description: String? = null
    var color: String? = null
    var hint: String? = null
    var subtitle: String? = null
    var template: String? = null
    var tags: ArrayList<String>? = null
    var label: String? = null
}
