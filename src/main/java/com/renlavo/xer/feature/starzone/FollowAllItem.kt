/*
 * Renders a narrow, tappable vertical tile: a fixed text label sits above a small forward-arrow
 * icon. The only behavior is the tap handler passed to the constructor. invoke is an extension on
 * LazyItemScope, so it can only be called inside a lazy list item where a FollowAllItem instance
 * is also in scope.
 */
package com.renlavo.xer.feature.starzone

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class FollowAllItem(
    private val onClick: () -> Unit
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // The tile is 24.5dp wide and 86dp tall, with a 70%-alpha pink fill. Because clickable
        // comes after background, the press ripple draws over the fill. Children are centered on
        // both axes.
        Column(
            modifier = Modifier
                .height(86.dp)
                .width(24.5.dp)
                .background(Color(0xFFFB4164).copy(alpha = 0.7f), RoundedCornerShape(4.dp))
                .clickable(onClick = onClick),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // At the default font scale, the 14dp width is too narrow for two 11.5sp glyphs, so
            // the label wraps to about one character per line and reads vertically. lineHeight
            // sets the 14sp spacing between those lines.
            Text(
                text = "全部关注",
                modifier = Modifier.width(14.dp),
                fontSize = 11.5.sp,
                lineHeight = 14.sp,
                color = Color.White
            )
            Spacer(modifier = Modifier.height(4.dp))
            // Padding comes after background, so the translucent circle fills the whole 14dp and
            // the arrow is drawn in the inner 10dp.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowForward,
                contentDescription = "Go",
                tint = Color.White,
                modifier = Modifier
                    .size(14.dp)
                    .background(Color.White.copy(alpha = 0.3f), CircleShape)
                    .padding(2.dp)
            )
        }
    }
}
