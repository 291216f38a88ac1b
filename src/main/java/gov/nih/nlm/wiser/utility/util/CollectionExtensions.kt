/*
 * Compares two collections position by position with a caller-supplied test; collections of
 * different sizes return false.
 */
package gov.nih.nlm.wiser.utility.util

fun <T> Collection<T>.elementsEqual(
    other: Collection<T>,
    comparison: (first: T, second: T) -> Boolean
): Boolean {
    if (this.size != other.size) return false
    return this.indices.all { comparison(this.elementAt(it), other.elementAt(it)) }
}
