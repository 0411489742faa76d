/*
 * Renders four fixed video-generation entries as a two-column grid of image cards.
 * VideoGenerationContent builds the entry list and hands each entry to VideoGenCard. A card click
 * reports only that entry's key string through onItemClick. Each card shows a cropped background
 * image with two text lines stacked at its bottom-left corner.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun VideoGenerationContent(
    onItemClick: (String) -> Unit
) {
    // The list is rebuilt on every recomposition. A click handler that routes on the key must
    // match these exact strings.
    val items = listOf(
        VideoGenItem(
            key = "text_to_video",
            iconRes = DrawableIds.textToVideo,
            title = "文生视频",
            description = "输入文字，生成视频"
        ),
        VideoGenItem(
            key = "image_to_video",
            iconRes = DrawableIds.imageToVideo,
            title = "图生视频",
            description = "上传图片，生成视频"
        ),
        VideoGenItem(
            key = "frame_to_video",
            iconRes = DrawableIds.frameToVideo,
            title = "首尾帧生视频",
            description = "上传首尾帧，生成视频"
        ),
        VideoGenItem(
            key = "my_works",
            iconRes = DrawableIds.myWorks,
            title = "我的作品",
            description = "查看视频作品"
        )
    )

    // Two equal columns share the width left after 24dp side padding and the 17dp gap. On a
    // 360dp-wide screen each column is (360 − 48 − 17) / 2 = 147.5dp.
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        contentPadding = PaddingValues(
            start = 24.dp,
            top = 16.dp,
            end = 24.dp,
            bottom = 16.dp
        ),
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(24.dp),
        horizontalArrangement = Arrangement.spacedBy(17.dp)
    ) {
        // No key lambda is given, so grid items are identified by their position in the list.
        items(
            items = items
        ) { item ->
            VideoGenCard(
                item = item,
                onClick = { onItemClick(item.key) }
            )
        }
    }
}

@Composable
fun VideoGenCard(
    item: VideoGenItem,
    onClick: () -> Unit
) {
    val shape = RoundedCornerShape(16.dp)

    // The aspect ratio is width over height, so a 147.5dp-wide card is about 147.5 / 0.7387 ≈
    // 199.7dp tall. Clipping comes before clickable so the press indication stays inside the
    // rounded corners.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(0.7387387f)
            .clip(shape)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.TopStart
    ) {
        // Crop scales the image to cover the whole card and cuts off any overflow. The key, not
        // the title, serves as its content description.
        Image(
            painter = painterResource(id = item.iconRes),
            contentDescription = item.key,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        // Text sits 20dp above the card's bottom edge with 16dp side insets, over the image.
        Column(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(start = 16.dp, end = 16.dp, bottom = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The description comes first in larger, darker text, so it reads as the headline.
            // Line height equals font size to keep the block tight.
            Text(
                text = item.description,
                color = Color(0xFF1D1E21),
                fontSize = 16.sp,
                fontWeight = FontWeight.W500,
                letterSpacing = 0.sp,
                lineHeight = 16.sp
            )
            // The title follows 5dp below in smaller gray text.
            Spacer(modifier = Modifier.height(5.dp))
            Text(
                text = item.title,
                color = Color(0xFF5A5D63),
                fontSize = 11.sp,
                fontWeight = FontWeight.W400,
                letterSpacing = 0.sp,
                lineHeight = 11.sp
            )
        }
    }
}
