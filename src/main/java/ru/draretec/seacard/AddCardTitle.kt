/*
 * Renders the add-card screen heading as bold, start-aligned text in the theme's onSurface color,
 * so it stays readable on the surface background.
 */
package ru.draretec.seacard

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign

@Composable
fun AddCardTitle(colorScheme: ColorScheme) {
    Text(
        text = "Добавить карту",
        color = colorScheme.onSurface,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Start
    )
}
