/*
 * Binds an agent to a selection callback as a no-argument action; invoking it calls onSelect with
 * that agent.
 */
package unnamed

import com.renlavo.xer.data.model.Agent

/**
 * 选中某个 Agent 时的回调桥接。
 */
internal class AgentSelectAction(
    private val onSelect: (Agent) -> Unit,
    private val agent: Agent
) : () -> Unit {
    fun notifySelected() {
        onSelect(agent)
    }

    override fun invoke() {
        notifySelected()
    }
}
