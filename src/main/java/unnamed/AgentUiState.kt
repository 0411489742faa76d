package unnamed

import com.renlavo.xer.data.model.Agent
import com.renlavo.xer.data.model.AgentTag
import com.renlavo.xer.data.model.Template
import com.renlavo.xer.data.model.TemplateTag

/**
 * State of the agent tab: the agent tags (the first one feeds the featured slot, the rest are
 * [visibleTags]), the agents of the selected tag, and the template centre.
 */
data class AgentUiState(
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val tags: List<AgentTag> = emptyList(),
    val visibleTags: List<AgentTag> = emptyList(),
    /** Index into [visibleTags]. */
    val selectedTagIndex: Int = 0,
    val selectedTag: String? = null,
    /** The selected tag is the voice-chat one: its agents are shown as a grid and called. */
    val isVoiceChatTag: Boolean = false,
    val featuredAgents: List<Agent> = emptyList(),
    val agents: List<Agent> = emptyList(),
    val error: String? = null,
    val isTemplateLoading: Boolean = false,
    val templateTags: List<TemplateTag> = emptyList(),
    val selectedTemplateTagIndex: Int = 0,
    val templates: List<Template> = emptyList()
) {
    /** No load is running, so an empty list really is empty. */
    val showAllLoaded: Boolean get() = !isLoading && !isRefreshing
}
