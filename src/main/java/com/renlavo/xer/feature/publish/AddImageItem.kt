/*
 * Builds the tile that opens the image picker from inside a lazy list. Tapping the gray 100dp
 * square sets the shared showPicker flag to true, and whoever owns that state decides what to
 * show.
 */
package com.renlavo.xer.feature.publish

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal fun AddImageItem(
    showPicker: MutableState<Boolean>,
): @Composable LazyItemScope.() -> Unit {
    // One shape is used by both clip and background, so the clipped area and the fill keep the
    // same 8dp corners.
    val shape = RoundedCornerShape(8.dp)
    // The shape is created once per call, outside the returned lambda, so every run of the item
    // content reuses it.
    return {
        Box(
            modifier = Modifier
                .size(100.dp)
                .clip(shape)
                .background(Color(0xFFF5F5F5), shape)
                .clickable { showPicker.value = true },
            contentAlignment = Alignment.Center,
        ) {
            // The icon only marks the target. The click handler sits on the Box, so taps on the
            // icon also set the flag.
            Icon(
                imageVector = Icons.Default.Add,
                contentDescription = "Add",
                modifier = Modifier.size(32.dp),
                tint = Color.Gray,
            )
        }
    }
}
