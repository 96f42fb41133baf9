package ru.draretec.seacard.ui.theme

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
fun rememberGradientState(context: Context): GradientState {
    val initialColor = GradientUtils.loadGradientColorPref(context)
    // Preferences are read every recomposition, but only the first value is kept; later preference
    // changes need updateGradientColor.
    return remember { GradientState(initialColor) }
}
