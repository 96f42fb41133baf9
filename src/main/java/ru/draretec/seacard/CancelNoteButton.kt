/*
 * Renders a text button that closes the note dialog by writing false into showNoteDialog; the
 * draft and any error message are left as they are.
 */
package ru.draretec.seacard

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class CancelNoteButton(
    private val showNoteDialog: MutableState<Boolean>
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        TextButton(
            onClick = { setShowNoteDialog(showNoteDialog, false) },
            content = { Text("Отмена") },
        )
    }
}
