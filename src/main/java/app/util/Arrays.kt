/*
 * Two small helpers for array code: one makes an empty array of another array's exact element
 * class, the other bounds-checks an end index.
 */
package app.util

/**
 * Matches reference's runtime component type; new slots start null.
 */
@Suppress("UNCHECKED_CAST")
fun <T> arrayOfNulls(reference: Array<T>, size: Int) = java.lang.reflect.Array.newInstance(reference.javaClass.componentType, size) as Array<T>

/**
 * toIndex equal to size is allowed.
 */
fun checkToIndex(toIndex: Int, size: Int) {
    // For size 5, toIndex 5 passes and 6 throws.
    if (toIndex > size) {
        throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
    }
}
