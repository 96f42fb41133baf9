/*
 * Shows the "Отмена" text button, which hides the cover dialog by setting the shared
 * showCoverDialog state to false.
 */
package ru.draretec.seacard

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
fun CloseCoverDialogButton(showCoverDialog: MutableState<Boolean>) {
    // Without keys, remember keeps the first lambda, so a different state object passed on a later
    // recomposition would not be updated.
    val onClick = remember {
        { showCoverDialog.value = false }
    }
    TextButton(onClick = onClick) { Text("Отмена") }
}
