package ru.draretec.seacard

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * The start, not a test: Robolectric hosts the app here. Starts MainActivity as a fresh install
 * would, lets it draw and writes the screen to target/seacard.png.
 * Run by `mvn test -Dtest=SeaCardLauncher` (the README).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SeaCardLauncher {
    @Test
    fun start() {
        // setup runs create, start and resume, so the window has a size to draw at.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Pending main-thread work runs first, so Compose has laid out the screen before it is
        // drawn.
        ShadowLooper.idleMainLooper()
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative, resolved against the working directory of the run.
        File("target/seacard.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("SeaCard started; its screen is in target/seacard.png")
    }
}
