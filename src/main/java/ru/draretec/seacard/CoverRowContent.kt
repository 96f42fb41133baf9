/*
 * Draws a full-size row with a white image icon and a label. Tapping anywhere on it calls
 * writeShowCoverDialog with the shared showCoverDialogState and true. The caller supplies that
 * state, so whatever else reads it can react to the click. Because invoke is an operator extension
 * on ColumnScope, the row can only be drawn from inside a Column's content.
 */
package ru.draretec.seacard

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Image
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class CoverRowContent(
    private val showCoverDialogState: MutableState<Boolean>
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // The interaction source is remembered so the same one survives recomposition. With
        // indication set to null, pressing the row shows no ripple or other visual feedback.
        val source = remember { MutableInteractionSource() }
        // clickable comes before padding in the modifier chain, so the 16 dp side padding is part
        // of the tappable area.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .clickable(
                    interactionSource = source,
                    indication = null,
                    onClick = { writeShowCoverDialog(showCoverDialogState, true) }
                )
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Icon(Icons.Default.Image, contentDescription = "Обложка", modifier = Modifier.size(22.dp), tint = Color.White)
            Text("Обложка", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Medium)
        }
    }
}
