package app.push2

/**
 * Every field starts null except dismissible, which starts false; priority being nullable keeps
 * unset distinct from zero.
 */
open class MessageData {
    companion object {}

    var title: String? = null
    var subtitle: String? = null
    var category: String? = null
    var icon: String? = null
    var action: String? = null
    var url: String? = null
    var priority: Int? = null
    var content: String? = null
    var messageId: String? = null
    var dismissible: Boolean = false
    var body: String? = null
    var buttonText: String? = null
    var imageUrl: String? = null
    var link: String? = null
    var footer: String? = null
    var header: String? = null
}
