/*
 * Shows one stored card full-screen: it reads the card's fields from intent extras, raises window
 * brightness to full while the screen is open and puts the saved level back in onDestroy. The
 * Compose UI gets mutable state holders made here, so CardDetailContent and the crop dialog share
 * one source of truth. Picking an image opens a cropper, and the result is saved as WebP with its
 * path kept in the "cards" preferences. deleteCard and editCard rewrite the pipe-separated entries
 * of the "card_list" string set.
 */
package ru.draretec.seacard

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.core.content.edit
import ru.draretec.seacard.ui.theme.SeaCardTheme
import java.io.File

class CardDetailActivity : ComponentActivity() {
    /**
     * Level that onDestroy restores, as a 0..1 fraction; a window value of -1 is swapped for the
     * system level before it is stored.
     */
    private var originalBrightness: Float = 0f  // Исходная яркость экрана
    private var hasBrightnessPermission: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val cardName = intent.getStringExtra("card_name") ?: ""
        val cardCode = intent.getStringExtra("card_code") ?: ""
        val codeType = intent.getStringExtra("code_type") ?: "barcode"
        val cardColor = intent.getIntExtra("card_color", -1)
        val coverAsset = intent.getStringExtra("cover_asset")
        // Получаем текущую яркость

        originalBrightness = window.attributes.screenBrightness
        // -1 means the window follows the system setting, so the system level (0..255, 128 if
        // missing) is scaled down; for example 128 / 255 gives about 0.50.
        if (originalBrightness == -1f) {
            originalBrightness = Settings.System.getInt(
                contentResolver,
                Settings.System.SCREEN_BRIGHTNESS,
                128
            ) / 255f
        }
        setBrightness(1f)

        setContent {
            val context = this@CardDetailActivity
            // Key is built from the launch name and code, not from the editable states, so a
            // renamed card keeps reading the old key; null means no cover was saved.
            val coverFrontPath = remember {
                mutableStateOf(
                    getSharedPreferences("cards", MODE_PRIVATE)
                        .getString("cover_front_${cardName}_$cardCode", null)
                )
            }
            val coverBusy = remember { mutableStateOf(false) }
            val isDarkTheme = remember { mutableStateOf(loadThemePref(context)) }

            val cardNameState = remember { mutableStateOf(cardName) }
            val cardCodeState = remember { mutableStateOf(cardCode) }
            val codeTypeState = remember { mutableStateOf(codeType) }
            val cardColorState = remember { mutableStateOf(cardColor) }
            val coverLegacy = remember { mutableStateOf<Int?>(null) }
            val coverFront = remember { mutableStateOf<Uri?>(null) }
            val showCropper = remember { mutableStateOf(false) }
            val pickedUri = remember { mutableStateOf<Uri?>(null) }
            val imagePickerForFront = rememberLauncherForActivityResult(
                contract = ActivityResultContracts.GetContent()
            ) { uri ->
                if (uri != null) {
                    pickedUri.value = uri
                    showCropper.value = true
                }
            }
            // Загружаем текущие пути обложек
            LaunchedEffect(coverFrontPath.value, coverAsset, cardNameState.value, cardCodeState.value) {
                // Runs again when the saved path changes after a crop, so the new cover loads
                // without extra calls.
                loadCoverFront(coverAsset, context, coverFrontPath, coverLegacy)
            }
            LaunchedEffect(Unit) {
                // Only with write-settings access is the system level read again as the value to
                // restore, and full brightness set again.
                if (Settings.System.canWrite(this@CardDetailActivity)) {
                    hasBrightnessPermission = true
                    originalBrightness = Settings.System.getInt(
                        contentResolver, Settings.System.SCREEN_BRIGHTNESS, 128
                    ) / 255f
                    setBrightness(1f)
                }
            }
            SeaCardTheme(isDarkTheme.value) {
                CardDetailContent(
                    cardName = cardNameState,
                    cardCode = cardCodeState,
                    codeType = codeTypeState,
                    cardColor = cardColorState,
                    coverAsset = coverAsset,
                    coverFrontPath = coverFrontPath,
                    coverLegacy = coverLegacy,
                    imagePickerForFront = imagePickerForFront,
                    context = context,
                    coverFront = coverFront,
                    coverBusy = coverBusy
                )
            }

            // ======== КРОППЕР ========
            if (showCropper.value && pickedUri.value != null) {
                // Safe to unwrap because the enclosing condition already checked it.
                val uri = pickedUri.value!!
                // Rebuilt only when name, context or code change; the state holders it writes to
                // survive recompositions, so the lambda stays valid.
                val onDone = remember(cardName, context, cardCode) {
                    { bmp: Bitmap ->
                        // Удаляем старый файл до сохранения нового
                        coverFrontPath.value?.let { old ->
                            try { File(old).delete() } catch (_: Exception) {}
                        }
                        // The millisecond suffix gives every save a new file name, for example
                        // "front_Shop_1700000000000.webp", so the loader sees a changed path.
                        val newFileName = "front_${cardName}_${System.currentTimeMillis()}.webp"
                        val savedRel = saveBitmapAsWebp(context, bmp, newFileName)
                        // A null result leaves preferences and state as they were.
                        if (savedRel != null) {
                            context.getSharedPreferences("cards", MODE_PRIVATE)
                                .edit {
                                    putString("cover_front_${cardName}_$cardCode", savedRel)
                                }
                            coverFrontPath.value = savedRel // обновит UI и запустит LaunchedEffect загрузки bitmap
                        }
                        // Runs on success and on failure alike, so the dialog always closes after
                        // a crop.
                        showCropper.value = false
                        pickedUri.value = null
                    }
                }
                val onCancel = remember {
                    {
                        showCropper.value = false
                        pickedUri.value = null
                    }
                }

                // The crop frame is 1.574 units wide for each unit of height.
                ImageCropDialog(
                    uri = uri,
                    aspectRatio = 1.574f,
                    onDone = onDone,
                    onCancel = onCancel
                )
            }

        }
    }

    /**
     * The window is going away, but its brightness is put back to the captured level before it
     * closes.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Восстанавливаем исходную яркость при закрытии экрана
        setBrightness(originalBrightness)
    }

    // Устанавливаем яркость экрана (0.01 - 1.0)
    private fun setBrightness(brightness: Float) {
        try {
            val layoutParams = window.attributes
            // Keeps the value in 0.01..1.0; 0f becomes 0.01f and 1.5f becomes 1.0f.
            layoutParams.screenBrightness = brightness.coerceIn(0.01f, 1.0f) // не позволяем 0 (абсолютный черный экран)
            window.attributes = layoutParams
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // --- Удаление карты ---
    internal fun deleteCard(
        context: Context,
        cardName: String,
        cardCode: String,
        codeType: String,
        cardColor: Int
    ) {
        val sharedPrefs = context.getSharedPreferences("cards", MODE_PRIVATE)
        // The set from getStringSet must not be changed in place, so a mutable copy is edited and
        // written back.
        val cards = sharedPrefs.getStringSet("card_list", setOf())?.toMutableSet() ?: mutableSetOf()
        // Находим точную запись карты для удаления
        val toRemove = cards.find {
            val parts = it.split("|")
            // Name and code must match; type is compared only when there are three or more fields,
            // and color only when there are six or more. So "Shop|123" matches any type and color.
            parts.isNotEmpty() && parts[0] == cardName && parts[1] == cardCode &&
                    (parts.size < 3 || parts[2] == codeType) && (parts.size < 6 || parts[5].toIntOrNull() == cardColor)
        }
        // Only the first match is removed; with no match the same set is written back.
        if (toRemove != null) cards.remove(toRemove)
        sharedPrefs.edit {
            putStringSet("card_list", cards)
        }
    }

    // --- Редактирование карты ---
    internal fun editCard(
        context: Context,
        oldName: String,
        oldCode: String,
        oldType: String,
        oldColor: Int,
        newName: String,
        newCode: String,
        newType: String,
        newColor: Int
    ) {
        val sharedPrefs = context.getSharedPreferences("cards", MODE_PRIVATE)
        val cards = sharedPrefs.getStringSet("card_list", setOf())?.toMutableSet() ?: mutableSetOf()
        val toRemove = cards.find {
            val parts = it.split("|")
            parts.isNotEmpty() && parts[0] == oldName && parts[1] == oldCode &&
                    (parts.size < 3 || parts[2] == oldType) && (parts.size < 6 || parts[5].toIntOrNull() == oldColor)
        }
        // With no matching entry nothing is written.
        if (toRemove != null) {
            cards.remove(toRemove)
            // Сохраняем остальные данные (timestamp, widgetIndex, coverEnc, если есть)
            val parts = toRemove.split("|")
            // With seven or more fields, fields 3 and 4 are kept (or the current time and 0 when
            // missing) and field 6 is copied; any fields after that are dropped.
            val encryptedLegacy = if (parts.size >= 7) parts[6] else null
            val updatedPref = if (encryptedLegacy != null) {
                "$newName|$newCode|$newType|${parts.getOrNull(3) ?: System.currentTimeMillis()}|${parts.getOrNull(4) ?: 0}|$newColor|${encryptedLegacy}"
            } else {
                // Each older layout keeps its field count, so a new color is saved only for
                // six-field entries. For example "A|1|qr|100|2" renamed to B becomes
                // "B|1|qr|100|2". Four fields and other counts get the current time, 0 and the new
                // color.
                when {
                    parts.size == 2 -> "$newName|$newCode"
                    parts.size == 3 -> "$newName|$newCode|$newType"
                    parts.size == 5 -> "$newName|$newCode|$newType|${parts[3]}|${parts[4]}"
                    parts.size == 6 -> "$newName|$newCode|$newType|${parts[3]}|${parts[4]}|$newColor"
                    else -> "$newName|$newCode|$newType|${System.currentTimeMillis()}|0|$newColor"
                }
            }
            // Added as a new element; if it equals another entry already in the set, the two
            // collapse into one.
            cards.add(updatedPref)
            sharedPrefs.edit {
                putStringSet("card_list", cards)
            }
        }
    }

    // --- Для хранения статуса темы ---
    private fun loadThemePref(context: Context): Boolean {
        // Stored in the separate "settings" file; dark is used when the key was never written.
        val sharedPrefs = context.getSharedPreferences("settings", MODE_PRIVATE)
        return sharedPrefs.getBoolean("dark_theme", true)
    }
}
