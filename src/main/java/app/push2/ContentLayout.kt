/*
 * Four layout kinds; name() returns each constant's lowercase spelling exactly as written.
 */
package app.push2

enum class ContentLayout {
    layout_native,
    custom,
    half_width,
    full_width
}
