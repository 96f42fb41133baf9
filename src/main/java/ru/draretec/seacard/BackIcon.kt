/*
 * Draws a back-arrow icon with the accessibility label "Назад". One overload takes an explicit
 * tint colour; the other tints the arrow with the given colour scheme's onSurface colour.
 */
package ru.draretec.seacard

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun BackIcon(topBarTextColor: Color) {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "Назад",
        tint = topBarTextColor
    )
}

@Composable
fun BackIcon(colorScheme: ColorScheme) {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "Назад",
        tint = colorScheme.onSurface
    )
}
