/*
 * Provides a remembered bitmap loader for card images and the wrapper for the card input screen.
 * loadBitmap tries a content URI first and falls back to an asset path. It catches any read or
 * decode exception, so the caller gets null rather than an exception. CardInputSection reads the
 * saved gradient color and builds a fixed color palette. Inside a GradientBackground, it passes
 * every field, callback and image slot on to CardInputSectionContent.
 */
package ru.draretec.seacard

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import ru.draretec.seacard.ui.theme.GradientBackground
import ru.draretec.seacard.ui.theme.GradientUtils

@Composable
fun loadBitmap(uri: Uri?, assetPath: String?): Bitmap? {
    val context = LocalContext.current
    // The result is keyed on both inputs, so decoding reruns only when the URI or asset path
    // changes, not on every recomposition.
    return remember(uri, assetPath) {
        var bitmap: Bitmap? = null
        if (uri != null) {
            try {
                val stream = context.contentResolver.openInputStream(uri)
                bitmap = stream?.let {
                    val bmp = BitmapFactory.decodeStream(it)
                    it.close(); bmp
                }
            } catch (_: Exception) {
                // игноринг
            }
        }
        // The asset is used only when the URI was null, could not be opened or failed to decode;
        // if both sources fail, the result is null.
        if (bitmap == null && assetPath != null) {
            try {
                val stream = context.assets.open(assetPath)
                val bmp = BitmapFactory.decodeStream(stream)
                stream.close()
                bitmap = bmp
            } catch (_: Exception) {
                // игноринг
            }
        }
        bitmap
    }
}

@Composable
fun CardInputSection(
    cardName: String,
    cardCode: String,
    selectedColor: Int,
    onCardNameChange: (String) -> Unit,
    onCardCodeChange: (String) -> Unit,
    onColorChange: (Int) -> Unit,
    onSaveCard: () -> Unit,
    cardLabel: String? = null,
    onCancel: () -> Unit = {},
    enabled: Boolean = true,
    isEditing: Boolean = false,
    frontUri: Uri? = null,
    backUri: Uri? = null,
    onFrontClick: (() -> Unit)? = null,
    onBackClick: (() -> Unit)? = null,
    onFrontRemove: (() -> Unit)? = null,
    onBackRemove: (() -> Unit)? = null
) {
    val context = LocalContext.current
    val colorScheme = MaterialTheme.colorScheme
    val gradientColor = GradientUtils.loadGradientColorPref(context)
    // Ten ARGB colors are converted to Int so they match the type of selectedColor and
    // onColorChange.
    val palette = listOf(
        0xFFFFFFFF.toInt(),0xFFFF4444.toInt(),0xFF4CAF50.toInt(),
        0xFF2196F3.toInt(),0xFFFF9800.toInt(),0xFFFFEB3B.toInt(),
        0xFFE91E63.toInt(),0xFF9C27B0.toInt(),0xFF000000.toInt(),
        0xFF9E9E9E.toInt()
    )
    GradientBackground(gradientColor) {
        CardInputSectionContent(enabled, isEditing, colorScheme, cardName, cardCode, onSaveCard, onCancel, onCardNameChange, cardLabel, palette, selectedColor, onColorChange, onFrontClick, frontUri, onFrontRemove, onBackClick, backUri, onBackRemove, onCardCodeChange)
    }
}
