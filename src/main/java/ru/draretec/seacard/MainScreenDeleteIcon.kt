/*
 * Callable object that draws the Delete icon in full onSurface. MainScreenTopBar builds one and
 * invokes it inside the button shown while cards are selected.
 */
package ru.draretec.seacard

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

// Иконка "Delete" в верхней панели
internal class MainScreenDeleteIcon(private val colorScheme: ColorScheme) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(
            Icons.Default.Delete,
            contentDescription = "Удалить",
            tint = colorScheme.onSurface
        )
    }
}
