package ru.draretec.seacard

import androidx.activity.compose.BackHandler
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import ru.draretec.seacard.ui.theme.GradientBackground
import ru.draretec.seacard.ui.theme.GradientUtils
import ru.draretec.seacard.ui.theme.SeaCardTheme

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
    val gradientColors = GradientUtils.loadGradientColorPref(context)

    GradientBackground(gradientColors) {
        val searchQueryState = remember { mutableStateOf("") }
        val searchQuery by searchQueryState
        val isSearchActiveState = remember { mutableStateOf(false) }
        val isFilterMenuExpandedState = remember { mutableStateOf(false) }
        val selectedCardsState = remember { mutableStateOf(setOf<Card>()) }
        var selectedCards by selectedCardsState
        val isSelectionModeState = remember { mutableStateOf(false) }
        var isSelectionMode by isSelectionModeState

        // Recomputed only when the card list or the query changes, not on every recomposition.
        val filteredCards = remember(cards, searchQuery) {
            // Убираем апострофы и приравниваем «ё» к «е», чтобы поиск не зависел от написания
            fun normalize(value: String): String {
                // Applied to both the query and each name so they compare in the same form, e.g.
                // "Ёлка'" and "елка" both become "елка".
                return value
                    .replace("'", "")
                    .replace("’", "")
                    .replace("`", "")
                    .replace("ё", "е", ignoreCase = true)
                    .replace("Ё", "Е", ignoreCase = true)
                    .lowercase()
            }

            // A query of only spaces counts as blank and shows the full list unchanged.
            if (searchQuery.isBlank()) {
                cards
            } else {
                val normalizedQuery = normalize(searchQuery)
                cards.filter { normalize(it.name).contains(normalizedQuery) }
            }
        }

        // Enabled only in selection mode, so otherwise Back keeps its default behaviour. Clearing
        // the set means the next selection starts empty.
        BackHandler(enabled = isSelectionMode) {
            isSelectionMode = false
            selectedCards = emptySet()
        }

        // State holders, not values, are passed so the top bar, FAB and body can change the shared
        // search and selection state.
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

/**
 * Uses sample cards and no-op callbacks; nothing it does is saved.
 */
@Preview(showBackground = true)
@Composable
fun MainScreenPreview() {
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
 * Reads only the RGB bytes, so alpha is ignored. The weights add up to 1000, giving brightness
 * 0–255: white gives 255, and mid-grey 0x808080 gives 128, which is not dark because the test is
 * strictly below 128.
 */
private fun isColorDark(color: Int): Boolean {
    val red = (color shr 16) and 0xFF
    val green = (color shr 8) and 0xFF
    val blue = color and 0xFF
    return (red * 299 + green * 587 + blue * 114) / 1000 < 128
}
