/*
 * Maps a grid index to the key lambda's result for the cover at that index.
 */
package ru.draretec.seacard

class CardCoverPickerKeyFunction(
    private val key: (cover: String) -> Any,
    private val items: List<String>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
