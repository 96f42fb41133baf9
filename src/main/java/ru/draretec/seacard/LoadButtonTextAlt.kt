/*
 * Draws the same "Загрузить" label, colour and weight as LoadButtonText. It is also a RowScope
 * extension, so it can only be called inside row content.
 */
package ru.draretec.seacard

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

@Composable
fun RowScope.LoadButtonTextAlt(colorScheme: ColorScheme) {
    Text(
        "Загрузить",
        color = colorScheme.onSurface,
        fontWeight = FontWeight.Medium
    )
}
