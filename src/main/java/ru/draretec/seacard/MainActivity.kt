/*
 * Shows the user's stored cards as a list of colored tiles, swaps in an add screen or the settings
 * screen in its place, and opens each card in CardDetailActivity. Cards live in the "cards"
 * SharedPreferences as one string set under "card_list". onResume parses that set into the cards
 * state. Adding and deleting write a new set and then reparse it. MainScreen filters the sorted
 * list by the search text and hands the same MutableState objects to the top bar, FAB and body
 * slots, so selection and search changes made in one slot show up in the others. isColorDark picks
 * black or white text for each tile.
 */
package ru.draretec.seacard

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.edit
import ru.draretec.seacard.ui.theme.GradientBackground
import ru.draretec.seacard.ui.theme.GradientUtils
import ru.draretec.seacard.ui.theme.SeaCardTheme
import java.io.File

/** The launcher: the card list, and in its place the add screen or the settings. */
class MainActivity : ComponentActivity() {
    /**
     * Starts empty and is filled by loadCards in onResume. Each reload assigns a whole new list,
     * so setContent recomposes with it.
     */
    private val cards = mutableStateOf(listOf<Card>())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // Read once from the "settings" preferences, with dark as the default. The same state
            // object goes to SettingsScreen, so any value it writes restyles the whole tree
            // through SeaCardTheme.
            val darkTheme = remember {
                mutableStateOf(getSharedPreferences("settings", MODE_PRIVATE).getBoolean("dark_theme", true))
            }
            // "add" and "settings" select those screens. Any other value, including the starting
            // "list", shows the card list.
            var screen by remember { mutableStateOf("list") }
            // Sorting runs on every recomposition of the list branch, over the unsorted
            // cards.value, so the chosen order survives reloads.
            var sortType by remember { mutableStateOf(SortType.NAME) }
            SeaCardTheme(darkTheme.value) {
                when (screen) {
                    "add" -> AddCardScreen { screen = "list" }
                    "settings" -> SettingsScreen(darkTheme) { screen = "list" }
                    else -> MainScreen(
                        sortType.sort(cards.value), sortType, { screen = "add" }, ::openCard,
                        { screen = "settings" }, { sortType = it }, ::deleteCards
                    )
                }
                // Active only off the list, so back from add or settings returns to the list,
                // while back on the list gets the default handling.
                BackHandler(enabled = screen != "list") { screen = "list" }
            }
        }
    }

    // Coming back from CardDetailActivity shows what it changed or deleted.
    override fun onResume() {
        super.onResume()
        // This runs after onCreate as well, which is where the first load happens.
        loadCards()
    }

    /**
     * The set from getStringSet has no defined order and must not be modified, so deleteCards and
     * addCard build new sets with - and + instead.
     */
    private fun loadCards() {
        // The index passed to Card.parse follows the set's iteration order. Entries for which
        // parse returns null are dropped without error.
        cards.value = getSharedPreferences("cards", MODE_PRIVATE).getStringSet("card_list", setOf())!!
            .mapIndexedNotNull { index, entry -> Card.parse(index, entry) }
    }

    private fun openCard(card: Card) {
        // The cover key is built from the card's name and code value. When no such key exists, the
        // extra is null.
        val prefs = getSharedPreferences("cards", MODE_PRIVATE)
        startActivity(
            Intent(this, CardDetailActivity::class.java)
                .putExtra("card_name", card.name)
                .putExtra("card_code", card.code.value)
                .putExtra("code_type", card.type)
                .putExtra("card_color", card.color)
                .putExtra("cover_asset", prefs.getString("cover_asset_${card.name}_${card.code.value}", null))
        )
    }

    private fun deleteCards(selected: List<Card>) {
        val prefs = getSharedPreferences("cards", MODE_PRIVATE)
        // Removal matches whole stored strings against each selected card's entry, so only entries
        // equal to one of them disappear.
        val remaining = prefs.getStringSet("card_list", setOf())!! - selected.map { it.entry }.toSet()
        prefs.edit { putStringSet("card_list", remaining) }
        // Reparsing after the write refreshes the list and the tiles drop out of view.
        loadCards()
    }

    /** Stores a new entry and the card's images; returns the message that refuses it, or null. */
    private fun addCard(name: String, code: String, color: Int, front: Uri?, back: Uri?): String? {
        // The returned text is shown by AddCardScreen through cardLabel. Null means the card was
        // saved.
        if (name.isBlank()) return "Заполните имя карты"
        if (code.isBlank()) return "Заполните код карты"
        val prefs = getSharedPreferences("cards", MODE_PRIVATE)
        // The fields are name|code|format|millis|0|color. The millis timestamp makes two adds of
        // the same name and code distinct strings, so the set keeps both.
        val entry = "$name|$code|${Card.formatFor(code).name}|${System.currentTimeMillis()}|0|$color"
        prefs.edit {
            putStringSet("card_list", prefs.getStringSet("card_list", setOf())!! + entry)
            // Image keys use name and code only, so a later card with the same pair overwrites
            // these keys.
            keepImage(front)?.let { putString("image_front_${name}_$code", it) }
            keepImage(back)?.let { putString("image_back_${name}_$code", it) }
        }
        loadCards()
        return null
    }

    // A gallery URI is readable only for a while, so the picked image is copied into the app's files.
    private fun keepImage(uri: Uri?): String? = uri?.let {
        // Any failure, whether a null stream, an unreadable URI or a write error, ends in null,
        // and then no image key is stored.
        runCatching {
            // nanoTime gives each copy its own file name inside filesDir.
            val file = File(filesDir, "image_${System.nanoTime()}")
            contentResolver.openInputStream(it)!!.use { input -> file.outputStream().use(input::copyTo) }
            // The stored value is a file URI string that points at the private copy.
            Uri.fromFile(file).toString()
        }.getOrNull()
    }

    @Composable
    private fun AddCardScreen(onDone: () -> Unit) {
        val name = remember { mutableStateOf("") }
        val code = remember { mutableStateOf("") }
        val color = remember { mutableStateOf(-1) }
        val front = remember { mutableStateOf<Uri?>(null) }
        val back = remember { mutableStateOf<Uri?>(null) }
        val error = remember { mutableStateOf<String?>(null) }
        // GetContent delivers null when the picker is cancelled. Keeping the old value means
        // cancelling does not drop an image already picked.
        val pickFront = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { front.value = it ?: front.value }
        val pickBack = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { back.value = it ?: back.value }
        // Name and code are trimmed before checking, so a blank or whitespace-only field is
        // refused. onDone runs only when addCard returns null.
        CardInputSection(
            name.value, code.value, color.value,
            { name.value = it }, { code.value = it }, { color.value = it },
            onSaveCard = {
                error.value = addCard(name.value.trim(), code.value.trim(), color.value, front.value, back.value)
                if (error.value == null) onDone()
            },
            cardLabel = error.value,
            onCancel = onDone,
            frontUri = front.value,
            backUri = back.value,
            onFrontClick = { pickFront.launch("image/*") },
            onBackClick = { pickBack.launch("image/*") },
            onFrontRemove = { front.value = null },
            onBackRemove = { back.value = null }
        )
    }
}

@Composable
fun MainScreen(
    cards: List<Card>,
    currentSortType: SortType,
    onAddCard: () -> Unit,
    onCardClick: (Card) -> Unit,
    onSettingsClick: () -> Unit,
    onSortTypeChange: (SortType) -> Unit,
    onDeleteCards: (List<Card>) -> Unit
) {
    val context = LocalContext.current
    val colorScheme = MaterialTheme.colorScheme
    // The gradient preference is read again on every composition of MainScreen.
    val gradientColor = GradientUtils.loadGradientColorPref(context)

    GradientBackground(gradientColor) {
        val searchQueryState = remember { mutableStateOf("") }
        val searchQuery by searchQueryState
        val isSearchActiveState = remember { mutableStateOf(false) }
        val isFilterMenuExpandedState = remember { mutableStateOf(false) }
        val selectedCardsState = remember { mutableStateOf(setOf<Card>()) }
        var selectedCards by selectedCardsState
        val isSelectionModeState = remember { mutableStateOf(false) }
        var isSelectionMode by isSelectionModeState

        // Recomputed only when the cards list or the query changes.
        val filteredCards = remember(cards, searchQuery) {
            // Убираем апострофы и приравниваем «ё» к «е», чтобы поиск не зависел от написания
            fun normalize(value: String): String {
                // Both the name and the query pass through this. For example, the query "Ёлка"
                // becomes "елка" and matches the name "ёлка", and "O'Key" becomes "okey".
                return value
                    .replace("'", "")
                    .replace("’", "")
                    .replace("`", "")
                    .replace("ё", "е", ignoreCase = true)
                    .replace("Ё", "Е", ignoreCase = true)
                    .lowercase()
            }

            // A query of only spaces counts as blank and shows every card.
            if (searchQuery.isBlank()) {
                cards
            } else {
                val normalizedQuery = normalize(searchQuery)
                cards.filter { normalize(it.name).contains(normalizedQuery) }
            }
        }

        // While selecting, back leaves selection mode and empties the selection instead of leaving
        // the screen.
        BackHandler(enabled = isSelectionMode) {
            isSelectionMode = false
            selectedCards = emptySet()
        }

        // The slots get the state holders themselves rather than their values, so a write in one
        // slot recomposes whatever the other slots read.
        Scaffold(
            topBar = MainScreenTopBar(
                colorScheme,
                isSelectionModeState,
                selectedCardsState,
                isSearchActiveState,
                searchQueryState,
                onDeleteCards,
                onSettingsClick,
                isFilterMenuExpandedState,
                onSortTypeChange,
                currentSortType
            ),
            floatingActionButton = MainScreenFab(colorScheme, onAddCard, isSelectionModeState),
            containerColor = Color.Transparent,
            content = MainScreenBody(
                isSearchActiveState,
                searchQueryState,
                isSelectionModeState,
                selectedCardsState,
                filteredCards,
                colorScheme,
                onCardClick
            )
        )
    }
}

@Preview(showBackground = true)
@Composable
fun MainScreenPreview() {
    // Sample data for the preview only. No preferences are read or written.
    val sampleCards = listOf(
        Card(1, "Вкусвилл", CardCode("1234567812345670", CodeFormat.CODE_128)),
        Card(2, "Перекресток", CardCode("7654321012345670", CodeFormat.EAN_13)),
        Card(3, "Лента", CardCode("9876543210987654", CodeFormat.EAN_8))
    )
    SeaCardTheme {
        MainScreen(sampleCards, SortType.NAME, {}, {}, {}, {}, {})
    }
}

/**
 * Alpha is ignored. Each channel is masked to 0..255 and weighted by 299, 587 and 114 per
 * thousand. Pure blue 0x0000FF gives 255*114/1000 = 29, which is dark. Yellow 0xFFFF00 gives
 * 225930/1000 = 225, which is light.
 */
internal fun isColorDark(color: Int): Boolean {
    val red = (color shr 16) and 0xFF
    val green = (color shr 8) and 0xFF
    val blue = color and 0xFF
    return (red * 299 + green * 587 + blue * 114) / 1000 < 128
}

// The Scaffold's slots are lambdas: the Compose compiler gives a class that implements a composable
// function type no bridge for the slot's generic call.
@OptIn(ExperimentalMaterial3Api::class)
internal fun MainScreenTopBar(
    colorScheme: ColorScheme,
    isSelectionMode: MutableState<Boolean>,
    selectedCards: MutableState<Set<Card>>,
    isSearchActive: MutableState<Boolean>,
    searchQuery: MutableState<String>,
    onDeleteCards: (List<Card>) -> Unit,
    onSettingsClick: () -> Unit,
    isFilterMenuExpanded: MutableState<Boolean>,
    onSortTypeChange: (SortType) -> Unit,
    currentSortType: SortType
): @Composable () -> Unit = {
    TopAppBar(
        title = {
            val title = if (isSelectionMode.value) "Выбрано: ${selectedCards.value.size}" else "SeaCard"
            Text(title, color = colorScheme.onSurface)
        },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
        actions = {
            if (isSelectionMode.value) {
                // The selection is handed over before it is cleared and selection mode is left.
                IconButton(onClick = {
                    onDeleteCards(selectedCards.value.toList())
                    selectedCards.value = emptySet()
                    isSelectionMode.value = false
                }, content = { MainScreenDeleteIcon(colorScheme)() })
            } else {
                // Closing the search also empties the query, so the full list returns.
                if (isSearchActive.value) {
                    IconButton(onClick = {
                        searchQuery.value = ""
                        isSearchActive.value = false
                    }, content = { MainScreenClearIcon(colorScheme)() })
                } else {
                    IconButton(onClick = { isSearchActive.value = true }, content = { MainScreenSearchIcon(colorScheme)() })
                }
                Box {
                    IconButton(onClick = { isFilterMenuExpanded.value = true }, content = { MainScreenFilterIcon(colorScheme)() })
                    DropdownMenu(isFilterMenuExpanded.value, { isFilterMenuExpanded.value = false }) {
                        // Every sort type gets a menu item, and the current one is marked with a
                        // check.
                        SortType.values().forEach { type ->
                            DropdownMenuItem(
                                text = { Text(type.label) },
                                onClick = {
                                    onSortTypeChange(type)
                                    isFilterMenuExpanded.value = false
                                },
                                trailingIcon = {
                                    if (type == currentSortType) Icon(Icons.Default.Check, contentDescription = "Выбрано")
                                }
                            )
                        }
                    }
                }
                IconButton(onClick = onSettingsClick) {
                    Icon(Icons.Default.Settings, contentDescription = "Настройки", tint = colorScheme.onSurface)
                }
            }
        }
    )
}

// Hidden while cards are being selected.
internal fun MainScreenFab(
    colorScheme: ColorScheme,
    onAddCard: () -> Unit,
    isSelectionMode: MutableState<Boolean>
): @Composable () -> Unit = {
    if (!isSelectionMode.value) {
        FloatingActionButton(onClick = onAddCard, containerColor = colorScheme.primary) {
            Icon(Icons.Default.Add, contentDescription = "Добавить карту", tint = colorScheme.onPrimary)
        }
    }
}

/** The search field, when open, over the list of card tiles; a long press starts selection. */
@OptIn(ExperimentalFoundationApi::class)
internal fun MainScreenBody(
    isSearchActive: MutableState<Boolean>,
    searchQuery: MutableState<String>,
    isSelectionMode: MutableState<Boolean>,
    selectedCards: MutableState<Set<Card>>,
    cards: List<Card>,
    colorScheme: ColorScheme,
    onCardClick: (Card) -> Unit
): @Composable (PaddingValues) -> Unit = { padding ->
    fun toggle(card: Card) {
        // Adds the card if absent and removes it if present. Each call stores a new set, which
        // triggers recomposition.
        selectedCards.value = if (card in selectedCards.value) selectedCards.value - card else selectedCards.value + card
    }
    Column(Modifier.padding(padding).padding(horizontal = 16.dp)) {
        if (isSearchActive.value) {
            OutlinedTextField(
                value = searchQuery.value,
                onValueChange = { searchQuery.value = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("Поиск") },
                singleLine = true
            )
        }
        LazyColumn(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            contentPadding = PaddingValues(vertical = 12.dp)
        ) {
            // LazyColumn needs every key in the list to be unique, so no two cards shown together
            // may share an id.
            items(cards, key = { it.id }) { card ->
                val shape = RoundedCornerShape(12.dp)
                // Membership in the selected set decides whether the tile gets the border.
                val selected = card in selectedCards.value
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(96.dp)
                        .clip(shape)
                        .background(Color(card.color))
                        .then(if (selected) Modifier.border(4.dp, colorScheme.primary, shape) else Modifier)
                        .combinedClickable(
                            onClick = { if (isSelectionMode.value) toggle(card) else onCardClick(card) },
                            onLongClick = {
                                isSelectionMode.value = true
                                selectedCards.value += card
                            }
                        )
                        .padding(16.dp)
                ) {
                    // The text contrasts with the tile's color: white on dark tiles, black on
                    // light ones.
                    Text(
                        card.name,
                        color = if (isColorDark(card.color)) Color.White else Color.Black,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}
