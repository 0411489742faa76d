/*
 * Draws a centered placeholder for empty content: an illustration, a grey message and an optional
 * caller-supplied action, inside a full-width box at least 300 dp tall.
 */
package unnamed

import com.renlavo.xer.R

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * text defaults to a fixed Chinese placeholder string; the caller's modifier is applied before the
 * width and minimum-height rules, so its constraints come first.
 */
@Composable
public fun EmptyStateView(
    text: String = "暂无数据",
    modifier: Modifier = Modifier,
    action: (@Composable () -> Unit)? = null
) {
    // The column stays centered in the box, so on a taller screen the content floats in the middle
    // rather than at the top.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .defaultMinSize(minHeight = 300.dp),
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The description is fixed and does not follow the text parameter, so a custom message
            // is not read out for the image.
            Image(
                painter = painterResource(id = R.drawable.ic_empty_state),
                contentDescription = "暂无数据",
                modifier = Modifier.size(size = 120.dp),
                contentScale = ContentScale.Fit
            )
            Spacer(modifier = Modifier.height(height = 16.dp))
            Text(
                text = text,
                color = Color(color = 0xFF999999),
                fontSize = 14.sp
            )

            // The 30 dp gap appears only when an action is given; without one the column ends at
            // the text.
            action?.let {
                Spacer(modifier = Modifier.height(height = 30.dp))
                it()
            }
        }
    }
}
