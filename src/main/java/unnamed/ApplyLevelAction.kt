/*
 * Closes the drawer, then opens a partner page picked by the level string.
 */
package unnamed

import android.content.Context
import androidx.compose.material3.DrawerState
import kotlinx.coroutines.CoroutineScope

internal class ApplyLevelAction(
    private val drawerState: DrawerState,
    private val level: String,
    private val context: Context,
) {
    suspend operator fun invoke(drawerRouteScope: CoroutineScope) {
        drawerState.close()
        // Only "B" and "A" open a page; any other level just leaves the drawer closed.
        when (level) {
            "B" -> openAllPartnerPage(context)
            "A" -> openAPartnerPage(context)
        }
    }
}
