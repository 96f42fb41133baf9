/*
 * Builds the note dialog body: a multi-line outlined field bound to noteDraft, with a red message
 * under it shown only while noteError is non-empty. Typing writes the draft and clears the error,
 * and the trailing icon empties the draft. noteError is only ever cleared here, never set, so any
 * message it shows comes from outside this composable.
 */
package ru.draretec.seacard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

/** Note dialog body: text field with clear button and error message. */
internal class NoteEditorColumn(
    private val noteDraft: MutableState<String>,
    private val noteError: MutableState<String>
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // maxLines = 4 limits how many lines are visible at once, not how long the text can
            // be. Length is checked separately in onValueChange.
            OutlinedTextField(
                value = getNoteDraft(noteDraft),
                onValueChange = {
                    if (it.length <= 100) {
                        // An edit that would pass 100 characters is dropped whole, not cut.
                        // Pasting 30 characters into an 80-character draft gives 110, so the draft
                        // stays at its old 80.
                        setNoteDraft(noteDraft, it)
                        // Every accepted edit keeps the draft within the limit, so a stale "too
                        // long" message is cleared.
                        setNoteError(noteError, "")
                    }
                },
                modifier = Modifier
                    .fillMaxWidth(),
                label = { Text("Заметка") },
                trailingIcon = {
                    if (getNoteDraft(noteDraft).isNotEmpty()) {
                        // Clearing through this icon resets only the draft. noteError keeps its
                        // current text until the next accepted edit.
                        IconButton(
                            onClick = { setNoteDraft(noteDraft, "") },
                            content = { Icon(Icons.Default.Clear, contentDescription = "Очистить") },
                        )
                    }
                },
                singleLine = false,
                maxLines = 4
            )
            if (getNoteError(noteError).isNotEmpty()) {
                Text(
                    text = getNoteError(noteError),
                    color = Color.Red,
                    fontSize = 13.sp
                )
            }
        }
    }
}
