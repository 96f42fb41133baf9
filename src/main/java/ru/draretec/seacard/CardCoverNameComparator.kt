/*
 * Compares cover file names by their display names, using the supplied string comparator.
 */
package ru.draretec.seacard

import java.util.Comparator

// Orders cover file names by their display names.
class CardCoverNameComparator<T>(
    private val comparator: Comparator<String>
) : Comparator<T> {

    override fun compare(a: T, b: T): Int {
        val aCover = a as String
        // Items must be Strings. A name without a map entry drops its last extension, so
        // "reef.jpg" compares as "reef".
        val aName = CoverNames.coverNameMap[aCover] ?: aCover.substringBeforeLast('.')
        val bCover = b as String
        val bName = CoverNames.coverNameMap[bCover] ?: bCover.substringBeforeLast('.')
        return comparator.compare(aName, bName)
    }
}
