package unnamed

import android.content.Context
import com.renlavo.xer.data.model.Agent
import com.renlavo.xer.feature.agent.AgentViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Starts a voice (or video) call with an agent once the permissions are granted: the call URL is
 * fetched from the agent's details and opened in WebViewActivity (onVoiceCall).
 */
object AgentVoiceCall {
    fun startVoiceCall(
        coroutineScope: CoroutineScope,
        agentViewModel: AgentViewModel,
        agent: Agent,
        phone: String,
        userId: String,
        context: Context,
    ) {
        coroutineScope.launch(block = onVoiceCall(agentViewModel, agent, phone, userId, context))
    }
}
