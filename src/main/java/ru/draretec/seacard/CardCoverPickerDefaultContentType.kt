package ru.draretec.seacard

// Default content type for grid items: every item gets none.
object CardCoverPickerDefaultContentType : (Any?) -> Nothing? {
    /**
     * Returning null for every item puts all grid items under one shared content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
