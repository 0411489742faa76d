/*
 * Builds the share sheet's action cell from one Column, and the clickable modifier is on that
 * Column, so the square, the gap and the label form a single tap area. The label serves both as
 * the visible caption and as the image's content description for accessibility.
 */
package com.renlavo.xer.feature.video

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * One action of the share sheet: the icon on a white rounded square with its label below; a tap
 * anywhere on it runs [onClick].
 */
@Composable
fun showShareIconItem(icon: Int, label: String, onClick: () -> Unit) {
    Column(
        modifier = Modifier.clickable { onClick() },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // clip comes before background, so the white fill is painted inside the 12dp rounded
        // outline instead of as a full square.
        Box(
            modifier = Modifier
                .size(52.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(Color.White),
            contentAlignment = Alignment.Center,
        ) {
            // The 28dp image inside the 52dp box leaves 12dp of white margin on each side.
            Image(
                painter = painterResource(icon),
                contentDescription = label,
                modifier = Modifier.size(28.dp),
            )
        }
        Spacer(modifier = Modifier.height(6.dp))
        Text(text = label, color = Color(0xFF333333), fontSize = 11.sp)
    }
}
