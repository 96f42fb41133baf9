/*
 * Pairs each selectable gradient option with its color from the theme constants.
 */
package ru.draretec.seacard.ui.theme

import androidx.compose.ui.graphics.Color

enum class GradientColorOption(val color: Color) {
    BLUE(BerlinAzure),
    GREEN(GreenGradient),
    PURPLE(PurpleGradient),
    RED(RedGradient),
    ORANGE(OrangeGradient)
}
