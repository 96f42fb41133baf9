/*
 * Shows one barcode bitmap centred in a box that fills the available space. The image is stretched
 * to full width at the fixed imageHeight, and the card's current name is used as its content
 * description. The name is read from shared MutableState, so it reflects the latest edit when
 * recomposed.
 */
package ru.draretec.seacard

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Renders the barcode image content. */
internal class CardBarcodeContent(
    private val barcodeBitmap: Bitmap?,
    private val editName: MutableState<String>,
    private val imageHeight: Dp
) {
    @Composable
    fun Content(scope: ColumnScope) {
        // Fills the parent with 20dp padding on every side so the image keeps a margin from the
        // edges.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(20.dp),
            contentAlignment = Alignment.Center
        ) {
            // barcodeBitmap must be non-null whenever Content is composed, because the !! throws
            // NullPointerException on null.
            Image(
                bitmap = barcodeBitmap!!.asImageBitmap(),
                contentDescription = editName.value,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(imageHeight)
            )
        }
    }
}
