/*
 * Robolectric UI tests for the card screen, CardDetailActivity, and the storage and colour
 * functions it uses. Each test writes its cards into the "cards" preferences through seed, reaches
 * the screen through open, and then drives the Compose nodes. Each test checks both what is shown
 * and what is stored: the "|"-separated entries and the name-and-code keys, such as "note_Окей_1".
 * editCard and deleteCard are also called directly, on an activity that is only constructed. The
 * dominant-colour helpers are fed bitmaps written to files.
 */
package ru.draretec.seacard

import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * NATIVE graphics makes Robolectric draw real pixels, which topPixel, the cover crop and the PNG
 * round trips in these tests depend on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CardDetailTest {
    /**
     * The empty rule launches no activity itself; each test launches its own through
     * ActivityScenario and the rule then finds whatever composition is on screen.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    /** Opens the card as the main screen does: a tap on it in the list. */
    private fun open(entry: String, name: String = entry.substringBefore('|')): ActivityScenario<CardDetailActivity> {
        // Seeding must come before the launch so MainActivity lists the card. The main screen is
        // closed by use once the tap has fired; the intent it started is taken from the shadow
        // application and launched on its own. The default name is the entry text before the first
        // "|", as in "Окей" from "Окей|1|CODE_128|5|0|-1".
        seed(entry)
        ActivityScenario.launch(MainActivity::class.java).use { rule.onNodeWithText(name).performClick() }
        val intent = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        return ActivityScenario.launch(intent)
    }

    /**
     * A fresh MainActivity is launched, so the answer reflects what is stored now rather than a
     * list already on screen.
     */
    private fun listShows(name: String): Boolean = ActivityScenario.launch(MainActivity::class.java).use {
        rule.onAllNodesWithText(name).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun screenShowsBarcodeAtFullBrightnessAndCopiesTheCode() {
        // The long press goes to the node described by the card's name and must put the code, not
        // the name, on the clipboard. While the screen is open the window brightness is 1; after
        // close the test expects 128/255 within 0.001.
        val scenario = open("Окей|ABC-123|CODE_128|5|0|-1")
        rule.onNodeWithText("Окей").assertExists()
        rule.onNodeWithContentDescription("Окей").performTouchInput { longClick() }
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("ABC-123", clipboard.primaryClip!!.getItemAt(0).text)
        lateinit var activity: CardDetailActivity
        scenario.onActivity { activity = it }
        assertEquals(1f, activity.window.attributes.screenBrightness)
        scenario.close()
        assertEquals(128 / 255f, activity.window.attributes.screenBrightness, 0.001f)
    }

    @Test
    fun barcodeFollowsItsTypeAndACodeItCannotDrawShowsAsText() {
        // createBarcode is expected to return null for "123" as EAN_13 and a bitmap for "ABC" with
        // the type "barcode". When no bitmap comes back, the screen must show the code "123" as
        // text.
        assertEquals(null, createBarcode("123", "EAN_13"))
        assertTrue(createBarcode("ABC", "barcode") != null)
        open("Магнит|123|EAN_13")
        rule.onNodeWithText("123").assertExists()
    }

    @Test
    fun noteIsSavedAndShownCancelKeepsItAndClearEmptiesTheDraft() {
        open("Окей|1|CODE_128|5|0|-1")
        rule.onNodeWithText("Заметки").performClick()
        // The 101-character input is expected to be refused whole, so the draft holds only "карта
        // жены", which is what gets saved.
        rule.onNode(hasSetTextAction()).performTextInput("x".repeat(101))
        rule.onNode(hasSetTextAction()).performTextInput("карта жены")
        rule.onNodeWithText("Сохранить").performClick()
        assertEquals("карта жены", cards().getString("note_Окей_1", null))
        rule.onNodeWithText("карта жены").assertExists()

        // Reopening the dialog starts from the stored note. Clear empties only the draft, and
        // Cancel leaves both the shown note and the stored value unchanged.
        rule.onNodeWithText("Заметки").performClick()
        rule.onNode(hasSetTextAction()).assert(hasText("карта жены"))
        rule.onNodeWithContentDescription("Очистить").performClick()
        rule.onNode(hasSetTextAction()).assert(hasText("карта жены").not())
        rule.onNodeWithText("Отмена").performClick()
        rule.onNodeWithText("карта жены").assertExists()
        assertEquals("карта жены", cards().getString("note_Окей_1", null))
    }

    @Test
    fun editChangesNameAndColourAndRefusesABlankName() {
        val scenario = open("Окей|1|CODE_128|5|0|-1")
        rule.onNodeWithContentDescription("Изменить").performClick()
        // Saving with a blank name must show the warning and leave the stored entry exactly as
        // seeded. The first matching node is used because the warning text is looked up with
        // onAllNodesWithText.
        rule.onNode(hasSetTextAction() and hasText("Окей")).performTextClearance()
        rule.onNodeWithText("Сохранить карту").performScrollTo().performClick()
        rule.onAllNodesWithText("Заполните имя карты")[0].assertExists()
        assertEquals(setOf("Окей|1|CODE_128|5|0|-1"), cardList())

        // The first text field is the name field. Choosing "Цвет 2" must store 0xFFFF4444 as a
        // signed Int in the sixth field, while the code, type and the two middle fields stay as
        // they were.
        rule.onAllNodes(hasSetTextAction())[0].performTextInput("Лента")
        rule.onNodeWithContentDescription("Цвет 2").performClick()
        rule.onNodeWithText("Сохранить карту").performScrollTo().performClick()
        rule.onNodeWithText("Лента").assertExists()
        assertEquals(setOf("Лента|1|CODE_128|5|0|${0xFFFF4444.toInt()}"), cardList())
        scenario.close()
        assertTrue(listShows("Лента"))
    }

    @Test
    fun editAndDeleteKeepTheRulesOfShortAndFullEntries() {
        // Entries of two, three, five, six and seven fields. The type passed in is "barcode" where
        // the entry has none. After each edit, a field is rewritten only if the entry already has
        // it. "А|1" gains neither type nor colour, "В" gets EAN_8 but no sixth field, "Г" has its
        // sixth field changed from 5 to 9, and "Д" keeps its trailing "legacy".
        seed("А|1", "Б|2|EAN_8", "В|3|CODE_128|7|2", "Г|4|CODE_128|7|2|5", "Д|5|CODE_128|7|2|5|legacy")
        val activity = Robolectric.buildActivity(CardDetailActivity::class.java).get()
        for (name in listOf("А", "Б", "В", "Г", "Д")) {
            val parts = cardList().first { it.startsWith("$name|") }.split("|")
            activity.editCard(context, name, parts[1], parts.getOrElse(2) { "barcode" }, 5, "$name!", parts[1], "EAN_8", 9)
        }
        assertEquals(
            setOf("А!|1", "Б!|2|EAN_8", "В!|3|EAN_8|7|2", "Г!|4|EAN_8|7|2|9", "Д!|5|EAN_8|7|2|9|legacy"),
            cardList()
        )
        // "Г!" must stay, since its sixth field is now 9 while the call passes 5. "А!" must go,
        // although the call passes CODE_128, because its entry stores no type.
        activity.deleteCard(context, "Г!", "4", "EAN_8", 5)
        activity.deleteCard(context, "А!", "1", "CODE_128", 5)
        assertEquals(setOf("Б!|2|EAN_8", "В!|3|EAN_8|7|2", "Г!|4|EAN_8|7|2|9", "Д!|5|EAN_8|7|2|9|legacy"), cardList())
    }

    @Test
    fun deleteRemovesTheCardAndClosesTheScreen() {
        lateinit var activity: CardDetailActivity
        val scenario = open("Окей|1|CODE_128|5|0|-1")
        scenario.onActivity { activity = it }
        // A single tap on delete must both empty the stored list and finish the activity. A fresh
        // main screen must then no longer list the card.
        rule.onNodeWithContentDescription("Удалить").performClick()
        assertTrue(cardList().isEmpty())
        assertTrue(activity.isFinishing)
        scenario.close()
        assertTrue(!listShows("Окей"))
    }

    @Test
    fun bundledCoverIsChosenShownTintsTheScreenAndOpensFullScreen() {
        val scenario = open("Окей|1|CODE_128|5|0|-1")
        rule.onNodeWithText("Обложка").performClick()
        val names = listOf("Закат", "Лес", "Море", "Ягода")
        // The four covers must appear in reading order: sorting them by y and then by x has to
        // give back the listed order.
        val positions = names.map { rule.onNodeWithText(it).fetchSemanticsNode().positionInRoot }
        assertEquals(names, names.sortedWith(compareBy({ positions[names.indexOf(it)].y }, { positions[names.indexOf(it)].x })))
        rule.onNodeWithText("Море").performClick()

        // The chosen bundled cover is stored as an asset path under the name-and-code key. Tapping
        // the cover adds a second root, and tapping that root removes it. The screen's top pixel
        // must then equal 0xFF1565C0, the colour the last test expects getDominantColorFromAsset
        // to return for "cards/sea.png".
        assertEquals("cards/sea.png", cards().getString("cover_asset_Окей_1", null))
        rule.onNodeWithContentDescription("Обложка карты").performClick()
        rule.onAllNodes(isRoot()).assertCountEquals(2)
        rule.onAllNodes(isRoot())[1].performClick()
        rule.onAllNodes(isRoot()).assertCountEquals(1)
        assertEquals(0xFF1565C0.toInt(), scenario.topPixel(rule))
    }

    @Test
    fun ownCoverGoesThroughTheCropIntoAStoredWebp() {
        val scenario = open("Окей|1|CODE_128|5|0|-1")
        rule.onNodeWithText("Обложка").performClick()
        rule.onNodeWithText("Загрузить").performClick()
        // pickImage answers the image request the screen started last, as a gallery would, with a
        // 300×100 green PNG. "Готово" then confirms the crop.
        scenario.pickImage(imageUri(300, 100, 0xFF00FF00.toInt()))
        rule.onNodeWithText("Готово").performClick()

        // The stored path must point at a file that begins with "RIFF", the WebP container header.
        // Decoded, the file is expected to be 157 by 100 pixels.
        val path = cards().getString("cover_front_Окей_1", null)!!
        assertEquals("RIFF", File(path).readBytes().copyOfRange(0, 4).decodeToString())
        val saved = BitmapFactory.decodeFile(path)
        assertEquals(listOf(157, 100), listOf(saved.width, saved.height))
        rule.onNodeWithContentDescription("Обложка карты").assertExists()
    }

    @Test
    fun dominantColourCountsOpaquePixelsOfTheWholeImage() = runBlocking {
        // In the 30×10 image, 150 pixels are nearly transparent white, 90 are red and 60 are blue.
        // Red must win, so the translucent pixels, although the most numerous, are not counted.
        val bitmap = Bitmap.createBitmap(30, 10, Bitmap.Config.ARGB_8888)
        for (x in 0 until 30) for (y in 0 until 10) {
            bitmap.setPixel(x, y, if (x < 15) 0x10FFFFFF else if (x < 24) 0xFFFF0000.toInt() else 0xFF0000FF.toInt())
        }
        val file = File(context.filesDir, "made.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertEquals(0xFFFF0000.toInt(), getDominantColorFromFile(file.path))
        // Every ninth column red on blue: a sparse sample would see only the red ones.
        val striped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF0000FF.toInt()) }
        // Columns 0, 9, … 297 make 34 red columns against 266 blue ones, so blue must win.
        for (x in 0 until 300 step 9) for (y in 0 until 300) striped.setPixel(x, y, 0xFFFF0000.toInt())
        file.outputStream().use { striped.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertEquals(0xFF0000FF.toInt(), getDominantColorFromFile(file.path))
        // A missing file must yield null rather than a colour.
        assertNull(getDominantColorFromFile(File(context.filesDir, "missing.png").path))
        assertEquals(0xFF1565C0.toInt(), getDominantColorFromAsset(context, "cards/sea.png"))
    }
}
