/*
 * Shows the settings screen, which writes each choice to memory and to the "settings" preferences
 * as soon as it is made. A background colour picked here updates the gradient state and is stored
 * under "gradient_color". The dark-theme switch writes the shared darkTheme state and
 * "dark_theme", so the theme can change at once. The screen is drawn over a GradientBackground
 * that follows the current gradient state.
 */
package ru.draretec.seacard

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.edit
import ru.draretec.seacard.ui.theme.GradientBackground
import ru.draretec.seacard.ui.theme.GradientColorOption
import ru.draretec.seacard.ui.theme.rememberGradientState

/** The gradient colour and the dark theme, each stored in "settings" as it is chosen. */
@Composable
fun SettingsScreen(darkTheme: MutableState<Boolean>, onBack: () -> Unit) {
    val context = LocalContext.current
    val colorScheme = MaterialTheme.colorScheme
    val settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
    // Holds the current gradient colour, which both the background and the radio selection read.
    val gradientState = rememberGradientState(context)
    GradientBackground(gradientState.gradientColor) {
        Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                BackButton(onBack, colorScheme)
                Text("Настройки", color = colorScheme.onSurface, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            }
            Text("Цвет фона", color = colorScheme.onSurface, fontWeight = FontWeight.Medium)
            // One row per GradientColorOption; a tap anywhere on the row selects that option.
            GradientColorOption.values().forEach { option ->
                Row(
                    Modifier.fillMaxWidth().clickable {
                        // The in-memory state is updated first, so the background changes at once;
                        // the stored value follows.
                        gradientState.updateGradientColor(option.color)
                        // The value stored is the Color's hashCode, not an ARGB int.
                        settings.edit { putInt("gradient_color", option.color.hashCode()) }
                    },
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // onClick is null, so the row's clickable handles the tap and the radio button
                    // only shows the selection.
                    RadioButton(selected = option.color == gradientState.gradientColor, onClick = null)
                    Box(Modifier.size(24.dp).background(option.color, CircleShape))
                    // An exhaustive when, so a new GradientColorOption will not compile without a
                    // label here.
                    Text(
                        when (option) {
                            GradientColorOption.BLUE -> "Синий"
                            GradientColorOption.GREEN -> "Зелёный"
                            GradientColorOption.PURPLE -> "Фиолетовый"
                            GradientColorOption.RED -> "Красный"
                            GradientColorOption.ORANGE -> "Оранжевый"
                        },
                        color = colorScheme.onSurface
                    )
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Тёмная тема", color = colorScheme.onSurface, fontWeight = FontWeight.Medium)
                Spacer(Modifier.weight(1f))
                // The caller's darkTheme state changes at once, and the value is saved under
                // "dark_theme" with each toggle.
                Switch(checked = darkTheme.value, onCheckedChange = {
                    darkTheme.value = it
                    settings.edit { putBoolean("dark_theme", it) }
                })
            }
        }
    }
}
