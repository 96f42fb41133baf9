/*
 * Draws a fixed label in the scheme's onPrimary color; invoke extends RowScope, so callers can
 * only invoke it inside a row scope.
 */
package ru.draretec.seacard

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class CardInputSectionSaveLabel(
    private val colorScheme: ColorScheme,
) {
    @Composable
    operator fun RowScope.invoke() {
        Text(text = "Сохранить карту", color = colorScheme.onPrimary)
    }
}
