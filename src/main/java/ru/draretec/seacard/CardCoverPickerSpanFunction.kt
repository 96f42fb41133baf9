/*
 * Adapts a per-cover span lambda to the index-based span function a lazy grid takes, running the
 * lambda with the grid's span scope as its receiver.
 */
package ru.draretec.seacard

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class CardCoverPickerSpanFunction(
    private val span: (LazyGridItemSpanScope.(cover: String) -> GridItemSpan),
    private val items: List<String>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return span(scope, items[index])
    }
}
