/*
 * Describes a readable tree of typed values under Int keys. An entry either holds a scalar or a
 * child Settings section, tagged by ValueType, and the tree can be iterated.
 */
package app.settings

interface Settings :Iterable<Settings.Entry> {

    companion object SettingsDefaults {
        /**
         * Key range exposed by the companion; the interface itself does not check keys against it.
         */
        val keyRange : IntRange = 0..65535
    }
    interface Entry {
        val key : Int
        val type : ValueType
        val booleanValue : Boolean
        val doubleValue : Double
        val intValue : Int
        val stringValue : String
        val child : Settings
    }

    val count : Int
    fun getChild(section : Int): Settings
    fun hasKey(key : Int): Boolean
    fun getBoolean(key : Int): Boolean
    fun getDouble(key : Int): Double
    fun getInt(key : Int): Int
    fun getString(key : Int): String

    enum class ValueType {
        BOOL,
        INT,
        DOUBLE,
        STRING,
        MAP,
    }
}
