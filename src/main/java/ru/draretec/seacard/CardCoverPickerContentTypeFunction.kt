/*
 * Adapts a per-cover content type lambda to the index-based form that a lazy grid takes.
 */
package ru.draretec.seacard

class CardCoverPickerContentTypeFunction(
    private val contentType: (cover: String) -> Any?,
    private val items: List<String>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
