/*
 * Callable object that draws the Clear icon tinted onSurface at 0.7 alpha, dimmer than the other
 * bar icons. MainScreenTopBar builds one and calls it inside the button.
 */
package ru.draretec.seacard

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

// Иконка "Clear" в верхней панели
internal class MainScreenClearIcon(private val colorScheme: ColorScheme) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(
            Icons.Default.Clear,
            contentDescription = "Очистить",
            tint = colorScheme.onSurface.copy(alpha = 0.7f)
        )
    }
}
