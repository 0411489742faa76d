/*
 * Decorates a Compose text field by stacking its inner field in a top-start Box and showing a
 * light-gray placeholder hint while the shared string state is empty. Because the state is read
 * during composition, the hint appears again as soon as the text is cleared.
 */
package com.renlavo.xer.feature.publish

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp

/**
 * 搜索字段装饰器类
 * 用于装饰搜索字段的视觉样式
 */
class SearchFieldDecoration(
    private val state: MutableState<String>,
) {

    /**
     * 渲染搜索字段装饰
     * @param innerTextField 内部文本字段 composable
     */
    @Composable
    operator fun invoke(innerTextField: @Composable () -> Unit) {
        Box(contentAlignment = Alignment.TopStart) {
            // 当输入框为空时显示提示文本
            if (state.value.isEmpty()) {
                // This Text is drawn before innerTextField, so the field renders over the hint at
                // the same top-start position.
                Text(
                    text = "输入关键词",
                    style = TextStyle(
                        color = Color.LightGray,
                        fontSize = 14.sp
                    )
                )
            }
            // 渲染内部文本字段
            innerTextField()
        }
    }
}
