package ru.draretec.seacard

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Shadows.shadowOf
import java.io.File

val context: Context get() = ApplicationProvider.getApplicationContext()

fun cards() = context.getSharedPreferences("cards", Context.MODE_PRIVATE)

fun cardList(): Set<String> = cards().getStringSet("card_list", emptySet())!!

fun seed(vararg entries: String) {
    // This replaces the whole list. commit writes at once, so an activity started next sees it.
    // Duplicate entries collapse into one.
    cards().edit().putStringSet("card_list", entries.toSet()).commit()
}

/** A PNG file of one colour, as a gallery would hand it on. */
fun imageUri(width: Int, height: Int, color: Int): Uri {
    // nanoTime keeps each picked file's name distinct within a run.
    val file = File(context.cacheDir, "picked_${System.nanoTime()}.png")
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return Uri.fromFile(file)
}

/** Answers the image request that the activity started last, as the gallery would. */
fun <A : Activity> ActivityScenario<A>.pickImage(uri: Uri) = onActivity {
    val shadow = shadowOf(it)
    // Answers the last for-result request. If none was started, this fails.
    shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
}

/** The colour the activity's window shows at its top left corner, once the next frame is drawn. */
fun <A : Activity> ActivityScenario<A>.topPixel(rule: ComposeTestRule): Int {
    // One frame passes first, so a colour change just made has been drawn.
    rule.mainClock.advanceTimeByFrame()
    var pixel = 0
    onActivity {
        val view = it.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Reads from the top row, where the gradient starts.
        pixel = bitmap.getPixel(1, 0)
    }
    return pixel
}
