/*
 * Draws the "Загрузить" label in the scheme's onSurface colour at medium weight. The RowScope
 * receiver lets it be called only from row content, such as a button body.
 */
package ru.draretec.seacard

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

@Composable
fun RowScope.LoadButtonText(colorScheme: ColorScheme) {
    Text(
        "Загрузить",
        color = colorScheme.onSurface,
        fontWeight = FontWeight.Medium
    )
}
