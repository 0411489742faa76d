/*
 * Draws one lazy-grid row that offers to create a new topic from the typed text. The topic is
 * shown with a '#' prefix and fills the remaining width. A trailing action label passes the raw
 * topic to onSelect when clicked. Only that label is clickable, not the whole row, so a tap on the
 * name does nothing.
 */
package com.renlavo.xer.feature.publish

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class SearchResultCreateItem(
    private val topic: String,
    private val onSelect: (String) -> Unit,
) {

    /**
     * 创建话题结果项视图
     */
    @Composable
    operator fun LazyGridItemScope.invoke() {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the name all the width left after the action label is measured, so
            // the label keeps its full width even when the name is long.
            Text(
                text = "#$topic",
                modifier = Modifier.weight(1f),
                style = TextStyle(
                    color = Color.Black,
                    fontSize = 15.sp,
                    fontWeight = androidx.compose.ui.text.font.FontWeight.Medium,
                ),
            )
            // onSelect receives topic exactly as given, without the '#' that is added for display.
            Text(
                text = "创建新话题",
                modifier = Modifier.clickable { onSelect(topic) },
                style = TextStyle(
                    color = Color(0xFFFF2442),
                    fontSize = 14.sp,
                ),
            )
        }
    }
}
