/*
 * Builds a coroutine block that fetches a voice-call URL for the agent, phone and user, logs it,
 * then opens it in a web view titled with the agent's name.
 */
package unnamed

import android.content.Context
import android.util.Log
import com.renlavo.xer.data.model.Agent
import com.renlavo.xer.feature.agent.AgentViewModel
import com.renlavo.xer.mine.WebViewActivity
import kotlinx.coroutines.CoroutineScope

/**
 * The block does nothing until launched; the activity starts only after the URL fetch returns.
 */
fun onVoiceCall(
    viewModel: AgentViewModel,
    agent: Agent,
    phone: String,
    userId: String,
    context: Context
): suspend CoroutineScope.() -> Unit = {
    val url = viewModel.fetchVoiceCallUrl(agent, phone, userId)
    Log.d("AgentHomeScreen", "Opening voice call H5: $url")
    WebViewActivity.start(context, agent.agentName, url, true, false)
}
