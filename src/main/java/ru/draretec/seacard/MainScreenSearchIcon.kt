/*
 * Callable object that draws the Search icon in onSurface. MainScreenTopBar invokes it inside the
 * button that opens the search field.
 */
package ru.draretec.seacard

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

// Иконка "Search" в верхней панели
internal class MainScreenSearchIcon(private val colorScheme: ColorScheme) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(Icons.Default.Search, contentDescription = "Поиск", tint = colorScheme.onSurface)
    }
}
