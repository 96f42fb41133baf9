/*
 * Builds the card screen from states that CardDetailActivity owns: name, code, type, colour and
 * cover. It keeps its own note, image and dialog states, which are read from the "cards"
 * preferences. Per-card keys are fixed from the name and code at first composition. Storage
 * changes go through deleteCard, editCard and preference edits. Choosing a bundled cover recreates
 * the activity, while an edit updates the name and colour states in place. The screen is tinted by
 * the cover's dominant colour when coverLegacy holds one, and by the card colour otherwise.
 */
package ru.draretec.seacard

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.edit
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import kotlinx.coroutines.CoroutineScope
import ru.draretec.seacard.ui.theme.BlackBackground
import java.io.File

/**
 * The card screen: barcode, the card's images, note and cover rows, and the edit, note, cover
 * and full-screen dialogs. Per-card keys keep the name and code that the screen was opened with,
 * as the activity's cover key does.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CardDetailActivity.CardDetailContent(
    cardName: MutableState<String>,
    cardCode: MutableState<String>,
    codeType: MutableState<String>,
    cardColor: MutableState<Int>,
    coverAsset: String?,
    coverFrontPath: MutableState<String?>,
    coverLegacy: MutableState<Int?>,
    imagePickerForFront: ManagedActivityResultLauncher<String, Uri?>,
    context: Context,
    coverFront: MutableState<Uri?>,
    coverBusy: MutableState<Boolean>
) {
    // The same "cards" file holds the notes, the side images and the cover keys read and written
    // below.
    val prefs = context.getSharedPreferences("cards", Context.MODE_PRIVATE)
    // Remembered once, so a rename through the edit dialog leaves the note, image and cover keys
    // on the old name; for example, "Shop" with code "123" gives "Shop_123".
    val key = remember { "${cardName.value}_${cardCode.value}" }
    val noteKey = "note_$key"
    // A missing note reads as an empty string.
    val note = remember { mutableStateOf(prefs.getString(noteKey, "") ?: "") }
    val noteDraft = remember { mutableStateOf("") }
    val noteError = remember { mutableStateOf("") }
    val showNoteDialog = remember { mutableStateOf(false) }
    val showCoverDialog = remember { mutableStateOf(false) }
    val showEditDialog = remember { mutableStateOf(false) }
    // The first value says whether the viewer is open; the second is the side image to show, or
    // null for the cover.
    val showFullScreenImage = remember { mutableStateOf(Pair<Boolean, Uri?>(false, null)) }
    // Stored as URI strings and parsed once per screen, so the side images are not re-read after
    // an edit.
    val frontUri = remember { prefs.getString("image_front_$key", null)?.let(Uri::parse) }
    val backUri = remember { prefs.getString("image_back_$key", null)?.let(Uri::parse) }
    // The barcode is drawn again only when the code or the type changes; a null result falls back
    // to plain text below.
    val barcode = remember(cardCode.value, codeType.value) { createBarcode(cardCode.value, codeType.value) }
    // The card's own cover file, given as a file URI, is passed together with the bundled asset
    // name.
    val cover = loadBitmap(coverFrontPath.value?.let { Uri.fromFile(File(it)) }, coverAsset)
    // The dominant cover colour, once loadCoverFront has set it, overrides the card's own colour.
    val tint = coverLegacy.value ?: cardColor.value
    // The title and icons are white when isColorDark reports the tint as dark, and black
    // otherwise.
    val topBarTextColor = if (isColorDark(tint)) Color.White else Color.Black
    // Shared by the note row and the cover row: full width, 56 dp high, rounded, on a translucent
    // dark band.
    val rowModifier = Modifier.fillMaxWidth().height(56.dp).clip(RoundedCornerShape(12.dp))
        .background(Color.Black.copy(alpha = 0.35f))

    // Keyed on the dialog flag, so the effect starts again each time the note dialog opens or
    // closes.
    LaunchedEffect(showNoteDialog.value, NoteDraftSyncEffect(showNoteDialog, note, noteDraft, null) as suspend CoroutineScope.() -> Unit)

    // The tint runs down to black whatever the theme, so that the rows' white text stays readable.
    Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color(tint), BlackBackground)))) {
        // The transparent container lets the gradient behind the Scaffold show through.
        Scaffold(
            containerColor = Color.Transparent,
            topBar = {
                TopAppBar(
                    title = { TopBarTitle(topBarTextColor, cardName)() },
                    navigationIcon = { IconButton(onClick = { finish() }) { BackIcon(topBarTextColor) } },
                    actions = {
                        IconButton(onClick = { showEditDialog.value = true }) {
                            Icon(Icons.Default.Edit, contentDescription = "Изменить", tint = topBarTextColor)
                        }
                        IconButton(onClick = {
                            deleteCard(context, cardName.value, cardCode.value, codeType.value, cardColor.value)
                            finish()
                        }) {
                            // Deletion matches the entry by the current name, code, type and
                            // colour, then closes the screen.
                            Icon(Icons.Default.Delete, contentDescription = "Удалить", tint = topBarTextColor)
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
                )
            }
        ) { padding ->
            Column(
                Modifier.padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // A card-shaped banner of the cover; tapping it opens the viewer with a null URI,
                // meaning the cover.
                if (cover != null) {
                    Image(
                        cover.asImageBitmap(), contentDescription = "Обложка карты",
                        Modifier.fillMaxWidth().aspectRatio(1.574f).clip(RoundedCornerShape(12.dp))
                            .clickable { showFullScreenImage.value = Pair(true, null) }
                    )
                }
                // A long press on the barcode area hands the context and the code state to
                // detectCopyOnLongPress.
                Column(
                    Modifier.fillMaxWidth().height(160.dp).clip(RoundedCornerShape(12.dp)).background(Color.White)
                        .pointerInput(Unit) { detectCopyOnLongPress(context, cardCode) }
                ) {
                    if (barcode != null) CardBarcodeContent(barcode, cardName, 100.dp).Content(this)
                    else Text(cardCode.value, Modifier.padding(20.dp), color = Color.Black)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // A side appears only when its URI is stored and loadBitmap returns an image;
                    // tapping it opens the viewer on that URI.
                    listOf(frontUri to "Лицевая сторона", backUri to "Оборотная сторона").forEach { (uri, title) ->
                        val image = loadBitmap(uri, null)
                        if (image != null) {
                            Image(
                                image.asImageBitmap(), contentDescription = title,
                                Modifier.weight(1f).aspectRatio(1.574f).clip(RoundedCornerShape(8.dp))
                                    .clickable { showFullScreenImage.value = Pair(true, uri) }
                            )
                        }
                    }
                }
                // Tapping the row only raises the flag; the dialog below is composed from that
                // flag.
                Column(rowModifier.clickable { setShowNoteDialog(showNoteDialog, true) }) {
                    with(NoteRowContent(note)) { invoke() }
                }
                Column(rowModifier) {
                    with(CoverRowContent(showCoverDialog)) { invoke() }
                }
            }
        }
    }

    // The dialog edits noteDraft; SaveNoteButton receives the note key, the draft, the note, the
    // flag and the error state.
    if (showNoteDialog.value) {
        AlertDialog(
            onDismissRequest = { setShowNoteDialog(showNoteDialog, false) },
            title = { Text("Заметка") },
            text = { NoteEditorColumn(noteDraft, noteError)() },
            confirmButton = { SaveNoteButton(context, noteKey, noteDraft, note, showNoteDialog, noteError)() },
            dismissButton = { CancelNoteButton(showNoteDialog)() }
        )
    }

    if (showCoverDialog.value) {
        // Listed once while the dialog stays open; orEmpty turns a null listing into an empty
        // grid.
        val covers = remember {
            context.assets.list("cards").orEmpty().sortedWith(CardCoverNameComparator<String>(naturalOrder()))
        }
        // A bundled cover replaces the card's own one; the screen is opened anew with it.
        val onCoverSelected = { path: String ->
            prefs.edit {
                // The bundled asset is stored and the card's own cover key removed, so from then
                // on the asset is the one that counts.
                putString("cover_asset_$key", path)
                // The old cover file is deleted after the key, and the intent extra makes the
                // recreated activity open with the new asset.
                remove("cover_front_$key")
            }
            coverFrontPath.value?.let { File(it).delete() }
            intent.putExtra("cover_asset", path)
            recreate()
        }
        AlertDialog(
            onDismissRequest = { writeShowCoverDialog(showCoverDialog, false) },
            title = { Text("Обложка") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // The dialog is closed before the picker opens; the picked image comes back
                    // through the activity's launcher.
                    Button(onClick = {
                        writeShowCoverDialog(showCoverDialog, false)
                        imagePickerForFront.launch("image/*")
                    }) { LoadButtonText(MaterialTheme.colorScheme) }
                    // Two fixed columns in a 240 dp box; taller content scrolls inside the grid.
                    LazyVerticalGrid(
                        GridCells.Fixed(2), Modifier.height(240.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Items are keyed by their asset names and each takes one column; tapping
                        // a tile runs onCoverSelected with its path.
                        items(
                            count = covers.size,
                            key = CardCoverPickerKeyFunction({ it }, covers),
                            span = CardCoverPickerSpanFunction({ GridItemSpan(1) }, covers),
                            contentType = CardCoverPickerContentTypeFunction(CardCoverPickerDefaultContentType, covers),
                            itemContent = { CardCoverPickerItemContent(covers, context.assets, onCoverSelected)(this, it) }
                        )
                    }
                }
            },
            confirmButton = { CloseCoverDialogButton(showCoverDialog) }
        )
    }

    if (showEditDialog.value) {
        // These states live inside the if block, so they leave the composition when the dialog
        // closes and start again from the current values when it reopens.
        val editName = remember { mutableStateOf(cardName.value) }
        val editCode = remember { mutableStateOf(cardCode.value) }
        val editType = remember { mutableStateOf(codeType.value) }
        val editColor = remember { mutableStateOf(cardColor.value) }
        val editError = remember { mutableStateOf("") }
        // editCard is given the old values to find the entry and the new ones to write. Only the
        // name and colour states are updated here; the code field is read-only while editing.
        val onEdit = { name: String, code: String, type: String, color: Int ->
            editCard(context, cardName.value, cardCode.value, codeType.value, cardColor.value, name, code, type, color)
            cardName.value = name
            cardColor.value = color
        }
        Dialog(onDismissRequest = { showEditDialog.value = false }) {
            Surface(shape = RoundedCornerShape(16.dp)) {
                Column {
                    // A card without a bundled cover passes an empty asset name.
                    CardDetailInputContent(
                        editName, editCode, editType, editColor, editError, showEditDialog, onEdit,
                        coverAsset.orEmpty(), frontUri, backUri, { showEditDialog.value = false }, this
                    ).Content()
                }
            }
        }
    }

    if (showFullScreenImage.value.first) {
        val close = { showFullScreenImage.value = Pair(false, null) }
        // With the platform width turned off, the dialog can fill the whole screen.
        Dialog(onDismissRequest = close, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            // A tap anywhere on the black backdrop closes the viewer.
            Box(Modifier.fillMaxSize().background(Color.Black).clickable(onClick = close)) {
                CoverImageContent(cover?.asImageBitmap(), showFullScreenImage)
            }
        }
    }
}

/** The code drawn by ZXing in the format its type names (others as CODE_128); null when it can't be. */
internal fun createBarcode(code: String, type: String): Bitmap? = try {
    // The stored type is mapped to CodeFormat, then to the ZXing format of the same name, at a
    // requested size of 600x200. Content the format rejects makes encode throw, which gives null.
    val matrix = MultiFormatWriter().encode(code, BarcodeFormat.valueOf(CodeFormat.of(type).name), 600, 200)
    // Index it is row-major: x = it % width, y = it / width. At width 600, index 601 is pixel (1,
    // 1).
    val pixels = IntArray(matrix.width * matrix.height) {
        if (matrix[it % matrix.width, it / matrix.width]) Color.Black.toArgb() else Color.White.toArgb()
    }
    Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
} catch (e: Exception) {
    null
}

/**
 * The code is placed on the clipboard as plain text under the label "card_code".
 */
internal fun copyToClipboard(context: Context, text: String) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText("card_code", text))
}

/**
 * Plain read and write helpers over the screen's states; getNote and readNote return the same
 * value.
 */
internal fun getNote(note: MutableState<String>) = note.value
internal fun setNote(note: MutableState<String>, value: String) { note.value = value }
internal fun readNote(note: MutableState<String>) = note.value
internal fun getNoteDraft(noteDraft: MutableState<String>) = noteDraft.value
internal fun setNoteDraft(noteDraft: MutableState<String>, value: String) { noteDraft.value = value }
internal fun getNoteError(noteError: MutableState<String>) = noteError.value
internal fun setNoteError(noteError: MutableState<String>, value: String) { noteError.value = value }
internal fun getShowNoteDialog(showNoteDialog: MutableState<Boolean>) = showNoteDialog.value
internal fun setShowNoteDialog(showNoteDialog: MutableState<Boolean>, value: Boolean) { showNoteDialog.value = value }
