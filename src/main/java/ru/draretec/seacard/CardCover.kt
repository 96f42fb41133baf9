/*
 * Supplies the pieces of the cover picker and cover viewer, along with the helpers that crop and
 * store a picked image. A picked image is previewed in ImageCropDialog, cut by cropToAspect and
 * written as WebP by saveBitmapAsWebp. loadCoverFront then turns the card's own cover path, or
 * else its bundled asset, into the colour held in coverLegacy. The drag and zoom handlers share
 * one scale state and one offset state: the zoom handler sets the scale, and the drag handler pans
 * only while that scale is above 1.
 */
package ru.draretec.seacard

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import java.io.File
import kotlin.math.roundToInt

/** Display names of the bundled covers in assets/cards/. */
object CoverNames {
    /**
     * Keyed by the file name under assets/cards; the value is the Russian caption shown on the
     * picker tile.
     */
    val coverNameMap = mapOf(
        "sea.png" to "Море",
        "forest.png" to "Лес",
        "sunset.png" to "Закат",
        "berry.png" to "Ягода"
    )
}

/**
 * Binds one cover path to the selection callback, so that the tile can be given a no-argument
 * click action.
 */
class CardCoverClickAction(
    private val onCoverSelected: (String) -> Unit,
    private val coverPath: String
) : () -> Unit {
    override fun invoke() = onCoverSelected(coverPath)
}

// A bundled cover in the picker grid: its image, with its name over the bottom edge.
@Composable
fun CardCoverContent(imageBitmap: ImageBitmap?, displayName: String) {
    // BottomStart alignment puts the caption along the lower edge, over the image.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.BottomStart) {
        // With no bitmap, the tile shows only the caption on its dark strip.
        if (imageBitmap != null) {
            Image(imageBitmap, contentDescription = displayName, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
        Text(
            displayName,
            Modifier.fillMaxWidth().background(Color.Black.copy(alpha = 0.5f)).padding(4.dp),
            color = Color.White
        )
    }
}

internal fun writeShowCoverDialog(showCoverDialog: MutableState<Boolean>, value: Boolean) {
    showCoverDialog.value = value
}

/** Shows the picked image as it will be cut: the largest centred part of the given aspect ratio. */
@Composable
fun ImageCropDialog(uri: Uri, aspectRatio: Float, onDone: (Bitmap) -> Unit, onCancel: () -> Unit) {
    // No fallback asset is given, so a picked image that cannot be loaded leaves source null.
    val source = loadBitmap(uri, null)
    AlertDialog(
        onDismissRequest = onCancel,
        title = { Text("Обложка") },
        text = {
            if (source != null) {
                // ContentScale.Crop inside a box of the same aspect ratio centres and cuts the
                // image the way cropToAspect does, so the preview matches the saved result.
                Image(
                    source.asImageBitmap(), contentDescription = "Кадрирование",
                    Modifier.fillMaxWidth().aspectRatio(aspectRatio), contentScale = ContentScale.Crop
                )
            }
        },
        confirmButton = {
            TextButton(onClick = { if (source != null) onDone(cropToAspect(source, aspectRatio)) else onCancel() }) {
                // Without a source, confirming behaves like cancelling and onDone is not called.
                Text("Готово")
            }
        },
        dismissButton = { TextButton(onClick = onCancel) { Text("Отмена") } }
    )
}

/**
 * Takes the widest slice the height allows, then the height that width needs, centred on both
 * axes. For example, 1000x1000 at 1.574 gives width 1000 and height round(635.3) = 635, starting
 * at (0, 182). A 2000x1000 bitmap gives width 1574 and height 1000, starting at (213, 0).
 */
internal fun cropToAspect(bitmap: Bitmap, aspectRatio: Float): Bitmap {
    val width = minOf(bitmap.width, (bitmap.height * aspectRatio).roundToInt())
    val height = minOf(bitmap.height, (width / aspectRatio).roundToInt())
    return Bitmap.createBitmap(bitmap, (bitmap.width - width) / 2, (bitmap.height - height) / 2, width, height)
}

/** Writes the bitmap as WebP into the app's files; returns the file's absolute path, or null. */
fun saveBitmapAsWebp(context: Context, bitmap: Bitmap, fileName: String): String? = try {
    // The file sits in the app's private files directory, and a later save under the same name
    // replaces it.
    val file = File(context.filesDir, fileName)
    // Bitmap.CompressFormat.WEBP is deprecated on newer API levels, which the suppression
    // silences.
    @Suppress("DEPRECATION")
    val written = file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.WEBP, 90, it) }
    if (written) file.absolutePath else null
} catch (e: Exception) {
    // Any failure, including I/O errors, is reported as a null path.
    null
}

/** Puts the dominant colour of the card's own cover, else of its bundled one, into coverLegacy. */
suspend fun loadCoverFront(
    coverAsset: String?,
    context: Context,
    coverFrontPath: MutableState<String?>,
    coverLegacy: MutableState<Int?>
) {
    // The card's own cover file takes precedence over the bundled asset; with neither, the colour
    // is cleared to null.
    val path = coverFrontPath.value
    coverLegacy.value = when {
        path != null -> getDominantColorFromFile(path)
        coverAsset != null -> getDominantColorFromAsset(context, coverAsset)
        else -> null
    }
}

// One finger pans the image, once it is zoomed in.
fun coverDragHandler(scale: MutableState<Float>, offset: MutableState<Offset>): suspend PointerInputScope.() -> Unit = {
    detectDragGestures { change, dragAmount ->
        if (scale.value > 1f) {
            // Events are consumed only while zoomed, so at 1x a drag is left for other pointer
            // handlers.
            change.consume()
            // The raw drag delta is added as it comes, with no limit on how far the image moves.
            offset.value += dragAmount
        }
    }
}

// Two fingers zoom between 1x and 5x; back at 1x the image is centred again.
fun coverZoomHandler(scale: MutableState<Float>, offset: MutableState<Offset>): suspend PointerInputScope.() -> Unit = {
    awaitEachGesture {
        // The loop covers one gesture and ends once no pointer is still pressed.
        do {
            val event = awaitPointerEvent()
            // Only events with two or more pointers zoom, so one-finger moves are left to the drag
            // handler.
            if (event.changes.size > 1) {
                // calculateZoom gives the span ratio since the last event; for example, 4x times
                // 1.5 is 6, which is clamped to 5.
                scale.value = (scale.value * event.calculateZoom()).coerceIn(1f, 5f)
                // coerceIn returns exactly 1f when it clamps, so this comparison catches a full
                // zoom-out.
                if (scale.value == 1f) offset.value = Offset.Zero
                event.changes.forEach { it.consume() }
            }
        } while (event.changes.any { it.pressed })
    }
}
