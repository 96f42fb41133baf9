/*
 * Robolectric UI tests for MainActivity's card list. They cover how stored entries are parsed and
 * shown, and how search, sorting and multi-select deletion behave. Further tests check that a tap
 * opens the card screen, that adding a card works and that settings persist. Each test seeds the
 * "cards" preferences through start, which must run before the launch so the list reads them, and
 * then checks both the shown nodes and the stored preferences. Card.parse is also tested directly
 * on short and full entries.
 */
package ru.draretec.seacard

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import ru.draretec.seacard.ui.theme.GreenGradient
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Stores the given entries and only then launches the main screen, so the list is built from
     * them.
     */
    private fun start(vararg entries: String): ActivityScenario<MainActivity> {
        seed(*entries)
        return ActivityScenario.launch(MainActivity::class.java)
    }

    /**
     * Returns the names in the order their nodes sit on screen, top to bottom, judged by the y of
     * each node in the root.
     */
    private fun namesTopDown(vararg names: String) =
        names.sortedBy { rule.onNodeWithText(it).fetchSemanticsNode().positionInRoot.y }

    @Test
    fun startShowsEntriesOfEveryLength() {
        // Entries of two, three, five and six fields must all be accepted and listed.
        start("Лента|111", "Магнит|222|EAN_13", "Ашан|333|CODE_128|5|0", "Окей|444|CODE_128|5|0|-16777216")
        listOf("Лента", "Магнит", "Ашан", "Окей").forEach { rule.onNodeWithText(it).assertExists() }
    }

    @Test
    fun entriesParseShortAndFull() {
        // Text with no "|" cannot be parsed and gives null. A two-field entry falls back to
        // CODE_128, colour -1, timestamp 0 and type "barcode".
        assertNull(Card.parse(0, "без кода"))
        val short = Card.parse(1, "Лента|111")!!
        assertEquals(listOf(CodeFormat.CODE_128, -1, 0L, "barcode"), listOf(short.code.format, short.color, short.timestamp, short.type))
        // The type comes from the third field, the timestamp from the fourth and the colour from
        // the sixth. A seventh field is ignored, and the type "barcode" maps to CODE_128.
        val full = Card.parse(2, "Окей|4600000000000|EAN_13|5|0|-16777216|x")!!
        assertEquals(listOf(CodeFormat.EAN_13, -16777216, 5L, "EAN_13"), listOf(full.code.format, full.color, full.timestamp, full.type))
        assertEquals(CodeFormat.CODE_128, Card.parse(3, "Б|1|barcode")!!.code.format)
    }

    @Test
    fun searchIgnoresApostrophesAndYoAndClearShowsAll() {
        start("Ёлка'|1", "Лента|2")
        rule.onNodeWithContentDescription("Поиск").performClick()
        // The query "елка" must match "Ёлка'", so the matching ignores the apostrophe, treats ё as
        // е and ignores case. Clearing the query brings back every card.
        rule.onNode(hasSetTextAction()).performTextInput("елка")
        rule.onNodeWithText("Ёлка'").assertExists()
        rule.onNodeWithText("Лента").assertDoesNotExist()
        rule.onNodeWithContentDescription("Очистить").performClick()
        rule.onNodeWithText("Лента").assertExists()
    }

    @Test
    fun sortMenuReordersByNameOrNewestFirst() {
        // The default order is by name: А, Б, В. "По дате" must order by the fourth field, newest
        // first: 300, 100 and then 50 gives В, Б, А. On reopening, the menu marks the chosen
        // option "Выбрано".
        start("Б|1|CODE_128|100|0|-1", "А|2|CODE_128|50|0|-1", "В|3|CODE_128|300|0|-1")
        assertEquals(listOf("А", "Б", "В"), namesTopDown("А", "Б", "В"))
        rule.onNodeWithContentDescription("Фильтр").performClick()
        rule.onNodeWithText("По дате").performClick()
        assertEquals(listOf("В", "Б", "А"), namesTopDown("А", "Б", "В"))
        rule.onNodeWithContentDescription("Фильтр").performClick()
        rule.onNodeWithContentDescription("Выбрано").assertExists()
    }

    @Test
    fun selectedCardsAreDeletedAndBackLeavesSelection() {
        val scenario = start("А|1", "Б|2", "В|3")
        // A long press starts selection with "А", and a tap on "Б" adds it. While selecting, the
        // add button is hidden. The second tap on "Б" deselects it, so deletion removes only "А".
        rule.onNodeWithText("А").performTouchInput { longClick() }
        rule.onNodeWithText("Б").performClick()
        rule.onNodeWithText("Выбрано: 2").assertExists()
        rule.onNodeWithContentDescription("Добавить карту").assertDoesNotExist()
        rule.onNodeWithText("Б").performClick()
        rule.onNodeWithContentDescription("Удалить").performClick()
        rule.onNodeWithText("А").assertDoesNotExist()
        assertEquals(setOf("Б|2", "В|3"), cardList())

        rule.onNodeWithText("Б").performTouchInput { longClick() }
        // Back must end selection mode, after which a tap on "Б" no longer selects it.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.onNodeWithText("Выбрано: 1").assertDoesNotExist()
        rule.onNodeWithText("Б").performClick()
        rule.onNodeWithText("Выбрано: 1").assertDoesNotExist()
    }

    @Test
    fun tapOpensTheCardScreenWithItsExtras() {
        start("Окей|444|EAN_8|5|0|-16777216")
        // The cover asset is written after the list is already shown, yet the intent must still
        // carry it. The intent also holds the name, code, type and colour from the entry.
        cards().edit().putString("cover_asset_Окей_444", "cards/sea.png").commit()
        rule.onNodeWithText("Окей").performClick()
        val intent = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        assertEquals(CardDetailActivity::class.java.name, intent.component!!.className)
        assertEquals(
            listOf("Окей", "444", "EAN_8", "cards/sea.png"),
            listOf("card_name", "card_code", "code_type", "cover_asset").map(intent::getStringExtra)
        )
        assertEquals(-16777216, intent.getIntExtra("card_color", 0))
    }

    @Test
    fun addedCardIsStoredWithItsImageAndABlankNameIsRefused() {
        val scenario = start()
        rule.onNodeWithContentDescription("Добавить карту").performClick()
        // Saving with a blank name is refused with a warning and nothing is stored.
        rule.onNodeWithText("Сохранить карту").performScrollTo().performClick()
        rule.onNodeWithText("Заполните имя карты").assertExists()
        assertTrue(cardList().isEmpty())

        rule.onNodeWithText("Название").performTextInput("Лента")
        rule.onNodeWithText("Код").performTextInput("ABC123")
        rule.onNodeWithContentDescription("Цвет 3").performClick()
        // The first "Загрузить" picks the front image, and its preview must then appear.
        rule.onAllNodesWithText("Загрузить")[0].performClick()
        scenario.pickImage(imageUri(40, 20, 0xFFFF0000.toInt()))
        rule.onNodeWithContentDescription("Лицевая сторона").assertExists()
        rule.onNodeWithText("Сохранить карту").performScrollTo().performClick()

        rule.onNodeWithText("Лента").assertExists()
        val entry = cardList().single().split("|")
        // The fourth field is left out of the comparison. The remaining fields must be the name,
        // the code, CODE_128, "0", and 0xFF4CAF50 for "Цвет 3" as a signed Int. The front image is
        // stored under the name-and-code key as a file Uri whose file is non-empty.
        assertEquals(listOf("Лента", "ABC123", "CODE_128", "0", "${0xFF4CAF50.toInt()}"), entry.filterIndexed { i, _ -> i != 3 })
        val front = cards().getString("image_front_Лента_ABC123", null)!!
        assertTrue(File(Uri.parse(front).path!!).length() > 0)
    }

    @Test
    fun settingsStoreAndShowTheColourAndTheTheme() {
        val scenario = start()
        val settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
        rule.onNodeWithContentDescription("Настройки").performClick()
        rule.onNodeWithText("Зелёный").performClick()
        // The chosen colour is stored as GreenGradient's hash code in the "settings" preferences,
        // and it must show in the window's top pixel.
        assertEquals(GreenGradient.hashCode(), settings.getInt("gradient_color", 0))
        assertEquals(GreenGradient.toArgb(), scenario.topPixel(rule))

        // Turning the theme switch off must store false for "dark_theme". After the activity is
        // recreated, the switch must still read off, so it is loaded from the stored setting.
        rule.onNode(isToggleable()).performClick()
        assertFalse(settings.getBoolean("dark_theme", true))
        rule.onNodeWithContentDescription("Назад").performClick()
        rule.onNodeWithContentDescription("Добавить карту").assertExists()
        assertTrue(scenario.topPixel(rule) != GreenGradient.toArgb())
        scenario.recreate()
        rule.onNodeWithContentDescription("Настройки").performClick()
        rule.onNode(isToggleable()).assertIsOff()
    }
}
