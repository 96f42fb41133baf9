package ru.draretec.seacard.ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.luminance

/** Dark by default, as the stored "dark_theme" setting is. */
@Composable
fun SeaCardTheme(darkTheme: Boolean = true, content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = if (darkTheme) darkColorScheme() else lightColorScheme(),
        typography = Typography,
        content = content
    )
}

/**
 * Fills the screen with a vertical gradient from [color] down to BlackBackground; under a light
 * colour scheme both ends are lightened so that its dark text stays readable.
 */
@Composable
fun GradientBackground(color: Color, content: @Composable () -> Unit) {
    // Dark or light is judged from the background the active colour scheme paints, so this follows
    // whatever scheme MaterialTheme holds, not the stored setting directly.
    val dark = MaterialTheme.colorScheme.background.luminance() < 0.5f
    // In light mode the top colour is moved three quarters of the way to white and the bottom is
    // plain white, so no dark end remains under dark text.
    val colors = if (dark) listOf(color, BlackBackground) else listOf(lerp(color, Color.White, 0.75f), Color.White)
    Box(Modifier.fillMaxSize().background(Brush.verticalGradient(colors))) {
        content()
    }
}
