/*
 * Drives the edit form for an existing card. CardInputSection shows the name, code and colour held
 * in shared MutableState, and writes name and colour edits back to that state. Saving calls
 * confirm, which validates the name and hands the final values to onEdit, or shows a red error
 * under the form.
 */
package ru.draretec.seacard

import android.net.Uri
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

internal class CardDetailInputContent(
    private val editName: MutableState<String>,
    private val editCode: MutableState<String>,
    private val editType: MutableState<String>,
    private val editColor: MutableState<Int>,
    private val editError: MutableState<String>,
    private val showEditDialog: MutableState<Boolean>,
    private val onEdit: (String, String, String, Int) -> Unit,
    private val coverAsset: String,
    private val frontCoverUri: Uri?,
    private val backCoverUri: Uri?,
    private val onBack: () -> Unit,
    private val columnScope: ColumnScope
) {
    @Composable
    fun Content() {
        // The no-op code callback leaves editCode unchanged by typing. remember keeps the
        // ::confirm reference stable across recompositions until onEdit changes.
        CardInputSection(
            cardName = editName.value,
            cardCode = editCode.value,
            selectedColor = editColor.value,
            onCardNameChange = { editName.value = it },
            onCardCodeChange = {},
            onColorChange = { editColor.value = it },
            onSaveCard = remember(onEdit) { ::confirm },
            isEditing = true,
            frontUri = frontCoverUri,
            backUri = backCoverUri,
            onCancel = onBack
        )
        // The error text is only shown while editError is non-empty. confirm sets it for a blank
        // name and clears it on success.
        if (editError.value.isNotEmpty()) {
            Text(
                text = editError.value,
                color = Color.Red,
                fontSize = 13.sp,
                modifier = with(columnScope) { Modifier.align(Alignment.CenterHorizontally) }
            )
        }
    }

    private fun confirm() {
        // isBlank also rejects whitespace-only names such as "   ". The early return keeps the
        // dialog open and skips onEdit.
        if (editName.value.isBlank()) { editError.value = "Заполните имя карты"; return }
        showEditDialog.value = false; editError.value = ""
        // editType is passed through as it is, since the form has no input for it.
        onEdit(editName.value, editCode.value, editType.value, editColor.value)
    }
}
