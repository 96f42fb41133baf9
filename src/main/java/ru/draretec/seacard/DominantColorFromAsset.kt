package ru.draretec.seacard

import android.content.Context
import android.graphics.BitmapFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.sqrt

// Most frequent opaque colour of a sampled asset image, or null if it can't be read.
suspend fun getDominantColorFromAsset(context: Context, assetPath: String): Int? = withContext(Dispatchers.IO) {
    try {
        val input = context.assets.open(assetPath)
        val bmp = BitmapFactory.decodeStream(input)
        input.close()
        val counts = mutableMapOf<Int, Int>()
        val w = bmp.width
        val h = bmp.height
        // Aims for about 10,000 samples: a 1000x1000 image gives step 10, sampling every 10th
        // column and row.
        val step = maxOf(sqrt(w * h / 10_000.0).toInt(), 1)
        for (y in 0 until h step step) {
            for (x in 0 until w step step) {
                val px = bmp.getPixel(x, y)
                val alpha = (px shr 24) and 0xFF
                // Only pixels with alpha above 200 count; a fully transparent image yields null.
                if (alpha > 200) {
                    counts[px] = (counts[px] ?: 0) + 1
                }
            }
        }
        counts.maxByOrNull { it.value }?.key
    } catch (e: Exception) {
        null
    }
}
