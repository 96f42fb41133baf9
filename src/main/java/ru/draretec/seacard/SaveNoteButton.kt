/*
 * Confirms the note dialog. A draft of at most 100 characters becomes the current note, is stored
 * under noteKey in the private "cards" preferences, and the dialog closes. A longer draft sets an
 * error message and the dialog stays open.
 */
package ru.draretec.seacard

import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Confirm note dialog and persist draft. */
internal class SaveNoteButton(
    private val context: Context,
    private val noteKey: String,
    private val noteDraft: MutableState<String>,
    private val note: MutableState<String>,
    private val showNoteDialog: MutableState<Boolean>,
    private val noteError: MutableState<String>
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        TextButton(
            onClick = {
                if (getNoteDraft(noteDraft).length <= 100) {
                    setNote(note, getNoteDraft(noteDraft))
                    val sharedPref = context.getSharedPreferences("cards", Context.MODE_PRIVATE)
                    with(sharedPref.edit()) {
                        putString(noteKey, getNoteDraft(noteDraft))
                        // apply commits in memory and writes to disk in the background, so the
                        // note state and the dialog update without waiting for the file.
                        apply()
                    }
                    setShowNoteDialog(showNoteDialog, false)
                } else {
                    // The dialog stays open here, so the user can shorten the draft and save
                    // again.
                    setNoteError(noteError, "Максимум 100 символов")
                }
            },
            content = { Text("Сохранить") },
        )
    }
}
