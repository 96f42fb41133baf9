/*
 * Draws the add and edit form as a pure function of its arguments. Every change comes back through
 * callbacks, so the caller owns the name, code, colour and image states. The enabled flag turns
 * off the fields, the colour swatches and the save button together. The two image slots share one
 * layout, where a missing thumbnail hides the remove button and a missing load handler hides the
 * load button.
 */
package ru.draretec.seacard

import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

/**
 * The add and edit form. [cardLabel], when set, is shown in red under the title; the code is
 * read-only while editing, and the load buttons show only where a click handler is given.
 */
@Composable
fun CardInputSectionContent(
    enabled: Boolean,
    isEditing: Boolean,
    colorScheme: ColorScheme,
    cardName: String,
    cardCode: String,
    onSaveCard: () -> Unit,
    onCancel: () -> Unit,
    onCardNameChange: (String) -> Unit,
    cardLabel: String?,
    palette: List<Int>,
    selectedColor: Int,
    onColorChange: (Int) -> Unit,
    onFrontClick: (() -> Unit)?,
    frontUri: Uri?,
    onFrontRemove: (() -> Unit)?,
    onBackClick: (() -> Unit)?,
    backUri: Uri?,
    onBackRemove: (() -> Unit)?,
    onCardCodeChange: (String) -> Unit
) {
    // Scrolling is applied before padding, so the padding scrolls together with the content.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            CardInputSectionBackButton(onCancel, colorScheme)()
            // Only the title differs between adding and editing; the back button calls onCancel in
            // both cases.
            if (isEditing) ChangeCardTitle(colorScheme) else AddCardTitle(colorScheme)
        }
        if (cardLabel != null) Text(cardLabel, color = Color.Red)
        OutlinedTextField(
            cardName, onCardNameChange, Modifier.fillMaxWidth(), enabled = enabled,
            label = { Text("Название") }, singleLine = true
        )
        // While editing, the code can be seen and selected but not changed; enabled = false turns
        // the field off entirely.
        OutlinedTextField(
            cardCode, onCardCodeChange, Modifier.fillMaxWidth(), enabled = enabled, readOnly = isEditing,
            label = { Text("Код") }, singleLine = true
        )
        // Swatches are laid out five per row; for example, 12 colours give rows of 5, 5 and 2.
        palette.chunked(5).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                row.forEach { color ->
                    val selected = color == selectedColor
                    // The selected swatch gets a 4 dp primary border and the others a 1 dp grey
                    // one. The description numbers swatches from 1 by their first position in the
                    // palette, so a repeated colour reuses the earlier number.
                    Box(
                        Modifier
                            .size(36.dp)
                            .background(Color(color), CircleShape)
                            .border(if (selected) 4.dp else 1.dp, if (selected) colorScheme.primary else Color.Gray, CircleShape)
                            .clickable(enabled) { onColorChange(color) }
                            .semantics { contentDescription = "Цвет ${palette.indexOf(color) + 1}" }
                    )
                }
            }
        }
        // The front and back slots differ only in their title, image, handlers and load label.
        CardImageSlot(colorScheme, "Лицевая сторона", frontUri, onFrontClick, onFrontRemove) { LoadButtonText(colorScheme) }
        CardImageSlot(colorScheme, "Оборотная сторона", backUri, onBackClick, onBackRemove) { LoadButtonTextAlt(colorScheme) }
        // The save button is the only action; which checks it runs is decided by the caller's
        // onSaveCard.
        Button(onClick = onSaveCard, enabled = enabled, modifier = Modifier.fillMaxWidth()) {
            with(CardInputSectionSaveLabel(colorScheme)) { invoke() }
        }
    }
}

// The side's title over a thumbnail of the picked image with a remove button, then the load button.
@Composable
private fun CardImageSlot(
    colorScheme: ColorScheme,
    title: String,
    uri: Uri?,
    onClick: (() -> Unit)?,
    onRemove: (() -> Unit)?,
    loadLabel: @Composable RowScope.() -> Unit
) {
    // Emitted into the caller's column, so the title and the row below follow its 12 dp spacing.
    Text(title, color = colorScheme.onSurface)
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // When no URI is given or the image cannot be loaded, both the thumbnail and the remove
        // button are left out.
        val bitmap = loadBitmap(uri, null)
        if (bitmap != null) {
            // 96x61 dp keeps roughly the same card proportion as the 1.574 ratio used for the
            // cover.
            Image(bitmap.asImageBitmap(), contentDescription = title, modifier = Modifier.width(96.dp).height(61.dp))
            if (onRemove != null) {
                IconButton(onClick = onRemove) { Icon(Icons.Default.Close, contentDescription = "Убрать: $title") }
            }
        }
        // The load button receives the caller's label as its content.
        if (onClick != null) OutlinedButton(onClick = onClick, content = loadLabel)
    }
}
