/*
 * Shows an image across the whole area that the user can drag and pinch-zoom. If the second half
 * of showFullScreenImage holds a URI, the image is loaded from it with loadBitmap; otherwise
 * coverBitmap is shown. Zoom and pan live in remembered scale and offset states. The drag and zoom
 * handlers update these states, and graphicsLayer applies them to the Image.
 */
package ru.draretec.seacard

import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale

@Composable
fun CoverImageContent(
    coverBitmap: ImageBitmap?,
    showFullScreenImage: MutableState<Pair<Boolean, Uri?>>
) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        val imageUri = showFullScreenImage.value.second
        // The bitmap is not remembered, so it is decoded again on every recomposition; a null from
        // loadBitmap leaves nothing to draw.
        val fullscreenBitmap = imageUri?.let { loadBitmap(it, null)?.asImageBitmap() }
        // A set URI takes precedence over the cover, even while its bitmap is not available
        val bitmapToShow = if (imageUri != null) fullscreenBitmap else coverBitmap

        // With no bitmap, the outer Box stays empty.
        if (bitmapToShow != null) {
            // A scale of 1f draws the image at its fitted size; offset is the translation in
            // pixels.
            val scale = remember { mutableStateOf(1f) }
            val offset = remember { mutableStateOf(Offset.Zero) }
            val lastOffset = remember { mutableStateOf(Offset.Zero) }

            // Both pointerInput modifiers use the key Unit, so each handler is set up once and is
            // not restarted. Both handlers share the same scale and offset states, so a drag and a
            // zoom build on each other's results.
            Box(
                modifier = Modifier
                    .fillMaxWidth(0.98f)
                    .fillMaxHeight(0.98f)
                    .pointerInput(Unit, coverDragHandler(scale, offset))
                    .pointerInput(Unit, coverZoomHandler(scale, offset)),
                contentAlignment = Alignment.TopStart
            ) {
                // graphicsLayer changes only how the image is drawn, not the layout.
                // ContentScale.Fit first sizes the image to the 98% box, and then the scale and
                // offset are applied.
                Image(
                    bitmap = bitmapToShow,
                    contentDescription = null,
                    modifier = Modifier
                        .graphicsLayer(
                            scaleX = scale.value,
                            scaleY = scale.value,
                            translationX = offset.value.x,
                            translationY = offset.value.y
                        )
                        .fillMaxSize(),
                    contentScale = ContentScale.Fit
                )
            }
        }
    }
}
