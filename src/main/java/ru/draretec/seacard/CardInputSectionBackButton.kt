/*
 * Holds a back callback and color scheme, and when invoked as a composable draws an icon button
 * that runs onBack on tap, with BackIcon given the scheme.
 */
package ru.draretec.seacard

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class CardInputSectionBackButton(
    private val onBack: () -> Unit,
    private val colorScheme: ColorScheme,
) {
    @Composable
    operator fun invoke() {
        IconButton(onClick = onBack) {
            BackIcon(colorScheme)
        }
    }
}
