/*
 * Holds the current gradient color in Compose state, so composables that read it recompose when
 * either setter writes.
 */
package ru.draretec.seacard.ui.theme

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color

class GradientState(initialColor: Color) {

    private val gradientColorState = mutableStateOf(initialColor)

    var gradientColor: Color
        get() = gradientColorState.value
        set(value) {
            gradientColorState.value = value
        }

    /**
     * Does the same as assigning gradientColor directly.
     */
    fun updateGradientColor(newColor: Color) {
        gradientColor = newColor
    }
}
