/*
 * Wraps BackIcon, themed by the given color scheme, in an icon button that invokes onBack when
 * tapped.
 */
package ru.draretec.seacard

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
fun BackButton(onBack: () -> Unit, colorScheme: ColorScheme) {
    IconButton(onClick = onBack) {
        BackIcon(colorScheme)
    }
}
