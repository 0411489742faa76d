/*
 * A composable lambda object that draws the current MutableState value as an 18sp medium-weight
 * title. Reading state.value inside invoke makes the title update when the value changes.
 */
package com.renlavo.xer.mine

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

class TitleTextContent(
    private val state: MutableState<String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            text = state.value,
            fontSize = 18.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}
