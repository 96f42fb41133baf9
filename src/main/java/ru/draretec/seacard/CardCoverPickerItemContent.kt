/*
 * Draws one lazy grid cell for the cover at a given index. The cover file name gives an asset path
 * under cards/. The image decoded from that path and a display name go to CardCoverContent inside
 * a transparent, clickable card. Clicks go through a CardCoverClickAction built from the selection
 * callback and that path.
 */
package ru.draretec.seacard

import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp
import java.io.InputStream

class CardCoverPickerItemContent(
    private val items: List<String>,
    private val assetManager: AssetManager,
    private val onCoverSelected: (String) -> Unit
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        // The index must lie within items, or the list lookup throws.
        val item = items[index]
        val coverPath = "cards/$item"

        // A cover that cannot be read or decoded is shown without an image.
        val imageBitmap: ImageBitmap? = try {
            val stream: InputStream = assetManager.open(coverPath)
            // BitmapFactory returns null for data it cannot decode, which also leaves the cell
            // without an image.
            val bitmap: Bitmap? = BitmapFactory.decodeStream(stream)
            stream.close()
            bitmap?.asImageBitmap()
        } catch (e: Exception) {
            null
        }

        // This follows the same naming rule as CardCoverNameComparator, so "reef.jpg" with no map
        // entry shows as "reef".
        val displayName =
            CoverNames.coverNameMap[item] ?: item.substringBeforeLast('.')

        Card(
            modifier = Modifier
                .aspectRatio(1.574f)
                .fillMaxWidth()
                .clickable(onClick = remember(onCoverSelected, coverPath) {
                    // The remember call is keyed on the callback and the path, so the cell keeps
                    // one click action until either of them changes.
                    CardCoverClickAction(onCoverSelected, coverPath)
                }),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = Color.Transparent)
        ) {
            CardCoverContent(imageBitmap, displayName)
        }
    }
}
