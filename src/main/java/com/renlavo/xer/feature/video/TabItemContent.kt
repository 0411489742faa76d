/*
 * Renders one tab label in a lazy list. The tab at selectedIndex is bold, uses selectedColor and
 * shows a short underline, and the other tabs use normal weight and unselectedColor. A click
 * reports the item's index through onSelect. The caller owns the selection and must pass a new
 * selectedIndex to change the look.
 */
package com.renlavo.xer.feature.video

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import unnamed.TabConfig

// Tab 列表的单项渲染逻辑，负责根据选中态切换样式与点击行为
class TabItemContent(
    private val tabs: List<TabConfig>,
    private val selectedIndex: Int,
    private val onSelect: (Int) -> Unit,
    private val selectedColor: Color,
    private val unselectedColor: Color,
    private val indicatorColor: Color,
) {
    /**
     * index must be a valid position in tabs, or tabs[index] throws.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val tab = tabs[index]
        // A selectedIndex outside tabs, such as -1, leaves every tab unselected.
        val selected = index == selectedIndex
        
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier.clickable { onSelect(index) },
        ) {
            Text(
                text = tab.label,
                color = if (selected) selectedColor else unselectedColor,
                fontSize = 16.sp,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
            )
            // The indicator takes 4dp of top padding plus a 2dp bar, 6dp in total.
            if (selected) {
                Box(
                    modifier = Modifier
                        .padding(top = 4.dp)
                        .size(width = 16.dp, height = 2.dp)
                        .background(indicatorColor),
                )
            } else {
                // This 6dp spacer matches the indicator's height, so labels stay aligned when the
                // selection moves.
                Spacer(modifier = Modifier.height(6.dp))
            }
        }
    }
}
