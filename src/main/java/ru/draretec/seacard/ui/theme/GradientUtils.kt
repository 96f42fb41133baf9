/*
 * Restores the saved gradient color from the private "settings" preferences and wraps it in a
 * GradientState kept across recompositions.
 */
package ru.draretec.seacard.ui.theme

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color

object GradientUtils {
    fun loadGradientColorPref(context: Context): Color {
        // The preference holds the hash code of the chosen color
        val colorHash = context.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt(
            "gradient_color", BerlinAzure.hashCode()
        )

        // A stored hash that matches no option, such as a stale one, falls back to BerlinAzure,
        // the same as a missing key.
        val colorOption =
            GradientColorOption.values().find { it.color.hashCode() == colorHash }
        return colorOption?.color ?: BerlinAzure
    }
}

@Composable
fun rememberGradientState(context: Context): GradientState {
    val initialColor = GradientUtils.loadGradientColorPref(context)
    // The preference is read again on every recomposition, but only the first read seeds the
    // remembered state.
    return remember { GradientState(initialColor) }
}
