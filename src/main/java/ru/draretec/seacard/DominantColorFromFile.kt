/*
 * Decodes an image file on the IO dispatcher, samples a grid of its pixels, and returns the ARGB
 * value that occurs most often among mostly opaque samples, or null if anything fails.
 */
package ru.draretec.seacard

import android.graphics.BitmapFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.FileInputStream
import kotlin.math.sqrt

suspend fun getDominantColorFromFile(filePath: String): Int? = withContext(Dispatchers.IO) {
        try {
            val inputStream = FileInputStream(filePath)
            val bitmap = BitmapFactory.decodeStream(inputStream)
            inputStream.close()

            val colorMap = mutableMapOf<Int, Int>()
            val width = bitmap.width
            val height = bitmap.height
            // The step on each axis is the square root of area / 10000, so a 1000x1000 image
            // gives step 10 and 100x100 = 10000 samples.
            val step = maxOf(sqrt(width * height / 10000.0).toInt(), 1) // ограничиваем количество выборок
            for (y in 0 until height step step) {
                for (x in 0 until width step step) {
                    val color = bitmap.getPixel(x, y)
                    // Only samples with alpha above 200 are counted, so transparent areas never
                    // win.
                    if ((color shr 24 and 0xFF) > 200) {
                        // Exact ARGB values are counted with no grouping, so near shades split
                        // their votes.
                        colorMap[color] = (colorMap[color] ?: 0) + 1
                    }
                }
            }
            // Yields null when no sample passed the alpha check.
            colorMap.maxByOrNull { it.value }?.key
        } catch (e: Exception) {
            // Any exception, including a null bitmap from a failed decode, becomes null.
            null
        }
}
