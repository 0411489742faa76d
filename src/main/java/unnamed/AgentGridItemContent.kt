/*
 * Renders one grid cell by index, showing that agent and passing an AgentSelectAction so a click
 * reports it to onSelect.
 */
package unnamed

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.renlavo.xer.data.model.Agent

/**
 * 网格中单个 Agent 项的内容。
 */
internal class AgentGridItemContent(
    private val agents: List<Agent>,
    private val onSelect: (Agent) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val agent = agents[index]
        AgentGridItem(agent = agent, onClick = AgentSelectAction(onSelect, agent))
    }
}
