/*
 * Renders the edit-card screen heading as bold, start-aligned text in onSurface color, matching
 * the add-card title except for its wording.
 */
package ru.draretec.seacard

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign

@Composable
fun ChangeCardTitle(colorScheme: ColorScheme) {
    Text(
        text = "Изменение карты",
        color = colorScheme.onSurface,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Start
    )
}
