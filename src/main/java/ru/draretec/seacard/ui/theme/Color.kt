/*
 * Dark color constants: one background color and the five tints offered as gradient choices.
 */
package ru.draretec.seacard.ui.theme

import androidx.compose.ui.graphics.Color

val BlackBackground = Color(0xFF111111)

val BerlinAzure = Color(0xFF132440)

val GreenGradient = Color(0xFF012823)

val PurpleGradient = Color(0xFF2B0B4F)

val RedGradient = Color(0xFF401313)

val OrangeGradient = Color(0xFF402B13)
