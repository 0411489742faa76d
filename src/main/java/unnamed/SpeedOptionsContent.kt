/*
 * Draws a fixed-width, full-height dark column of every speed option, each labelled with
 * SpeedFormat output plus an x, and lets a tap pick one. Highlighting depends on both the lock
 * flag and the stored index, and selectSpeed writes both of these and also clears the menu flag
 * after any pick.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.clickable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// EN: Side panel listing the selectable playback speeds.
// ID: Panel samping yang menampilkan pilihan kecepatan putar.
class SpeedOptionsContent(
    private val speedOptions: List<Float>,
    private val isSpeedLocked: MutableState<Boolean>,
    private val currentSpeedIndex: MutableIntState,
    private val showSpeedMenu: MutableState<Boolean>
) {
    /**
     * Declared on AnimatedVisibilityScope, so it can only be invoked as the content of an animated
     * visibility block, though the scope itself goes unused.
     */
    @Composable
    operator fun AnimatedVisibilityScope.invoke() {
        Column(
            modifier = Modifier
                .width(235.dp)
                .fillMaxHeight()
                .background(Color.Black.copy(alpha = 0.88f))
                .padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            speedOptions.forEachIndexed { index, speed ->
                val isSelected = if (readSpeedLockVia(isSpeedLocked)) {
                    // While unlocked, index 1 is highlighted whatever the stored index is; only a
                    // locked speed highlights the stored index.
                    readIndex(currentSpeedIndex) == index
                } else (index == 1)

                val speedText = SpeedFormat.format(speed) + "x"

                Text(
                    text = speedText,
                    modifier = Modifier
                        .clickable {
                            selectSpeed(index,currentSpeedIndex, isSpeedLocked, showSpeedMenu)
                        }
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                    color = if (isSelected) Color(0xFFFF4757) else Color.White,
                    fontSize = if (isSelected) 16.sp else 14.sp,
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                )
            }
        }
    }
    companion object {
        fun selectSpeed(
            index: Int,
            currentSpeedIndex: MutableIntState,
            isSpeedLocked: MutableState<Boolean>,
            showSpeedMenu: MutableState<Boolean>,
        ) {
            writeIndex(currentSpeedIndex, index)
            // Picking index 1 clears the lock and any other index sets it, which flips the
            // highlight rule above. Example: tapping index 3 stores 3 and locks, so item 3 turns
            // bold; tapping index 1 then unlocks, and item 1 is highlighted.
            writeSpeedLockVia(isSpeedLocked, index != 1)
            writeShown(showSpeedMenu, false)
        }
    }

}
