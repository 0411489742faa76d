/*
 * A composable lambda object that draws an IconButton showing NavIcons.Back.icon() and passes its
 * clicks to the given onClick.
 */
package com.renlavo.xer.mine

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import unnamed.NavIcons

class NavIconButtonContent(
    private val onClick: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(
            onClick = onClick,
            content = NavIcons.Back.icon(),
        )
    }
}
