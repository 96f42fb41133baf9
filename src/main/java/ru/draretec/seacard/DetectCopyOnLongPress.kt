package ru.draretec.seacard

import android.content.Context
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

/** Copies the card code to the clipboard on long press. */
internal suspend fun PointerInputScope.detectCopyOnLongPress(
    context: Context,
    editCode: MutableState<String>
) {
    // Reads editCode at press time, so the copied text is the latest code, not the value at setup.
    detectTapGestures(onLongPress = { copyToClipboard(context, editCode.value) })
}
