/*
 * Renders one lazy-list row: the agent at the given index becomes an AgentListItem whose click
 * calls onClick with that agent.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.renlavo.xer.data.model.Agent

internal class AgentListItemContent(
    private val agents: List<Agent>,
    private val onClick: (Agent) -> Unit
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val agent = agents[index]
        AgentListItem(agent = agent, onClick = { onClick(agent) })
    }
}
