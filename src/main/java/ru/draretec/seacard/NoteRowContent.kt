/*
 * Draws a full-size row with a white edit icon and a label. After them comes a one-line,
 * right-aligned preview of the note in noteState, read through readNote. The row only reads the
 * state and offers no way to change the note. Like the cover row, invoke is an operator extension
 * on ColumnScope and must be called from inside a Column's content.
 */
package ru.draretec.seacard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class NoteRowContent(private val noteState: MutableState<String>) {
    @Composable
    operator fun ColumnScope.invoke() {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Icon(Icons.Default.Edit, contentDescription = "Заметки", modifier = Modifier.size(22.dp), tint = Color.White)
            Text("Заметки", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Medium)
            // The spacer takes one share of the width left after the icon and label, and the
            // preview takes two. With 300 dp left over, the spacer gets 100 dp and the preview 200
            // dp.
            Spacer(Modifier.weight(1f))
            // A blank or whitespace-only note shows no preview. The spacer is then the only
            // weighted child and takes all the leftover width.
            if (readNote(noteState).isNotBlank()) {
                // maxLines of 1 keeps a long note to a single line inside its two-thirds share.
                // TextAlign.End puts a short note against the row's right padding.
                Text(
                    text = readNote(noteState),
                    modifier = Modifier.weight(2f),
                    color = Color.White.copy(alpha = 0.8f),
                    fontSize = 13.sp,
                    textAlign = TextAlign.End,
                    maxLines = 1
                )
            }
        }
    }
}
