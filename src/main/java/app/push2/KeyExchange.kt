/*
 * Immutable pair of a secured key and secured data, compared by value.
 */
package app.push2

data class KeyExchange(val securedKey: String, val securedData: String)
