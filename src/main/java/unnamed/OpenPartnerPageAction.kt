/*
 * Closes the drawer, settles on a partner role and tries to open the page for it. If no page
 * opens, it shows a short toast.
 */
package unnamed

import android.content.Context
import android.widget.Toast
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.State
import com.renlavo.xer.data.model.PartnerRole
import com.renlavo.xer.ui.MineViewModel
import kotlinx.coroutines.CoroutineScope

internal class OpenPartnerPageAction(
    private val drawerState: DrawerState,
    private val mineViewModel: MineViewModel,
    private val context: Context,
    private val partnerRole: State<PartnerRole>,
    private val pageContext: Context,
) {
    suspend operator fun invoke(drawerRouteScope: CoroutineScope) {
        // The drawer is shut before any role refresh, so the user is not left looking at an open
        // drawer while the fetch runs.
        drawerState.close()
        // An unknown role is fetched again before deciding which page to open.
        val role = when (partnerRole.value) {
            // Known roles are used as they stand.
            PartnerRole.A, PartnerRole.B -> partnerRole.value
            PartnerRole.Unknown -> mineViewModel.refreshPartnerRole()
            // The when has no else branch, so a new PartnerRole value will not compile until it
            // gets a branch here.
            PartnerRole.None -> PartnerRole.None
        }
        // A false result means no page was opened. The page uses pageContext, while the toast uses
        // context.
        if (!openPartnerPageForRole(pageContext, role)) {
            Toast.makeText(context, "\u6682\u65e0\u6cd5\u6253\u5f00\u5408\u4f19\u4eba\u9875\u9762", Toast.LENGTH_SHORT).show()
        }
    }
}
