/*
 * Callable object that draws the FilterAlt icon in onSurface. MainScreenTopBar invokes it inside
 * the button that opens the sort menu.
 */
package ru.draretec.seacard

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FilterAlt
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

// Иконка "FilterAlt" в верхней панели
internal class MainScreenFilterIcon(private val colorScheme: ColorScheme) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(
            Icons.Default.FilterAlt,
            contentDescription = "Фильтр",
            tint = colorScheme.onSurface
        )
    }
}
