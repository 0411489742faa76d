/*
 * Holds the state for a screen of agents grouped by tag and for a template center, and exposes it
 * as one `StateFlow` of `AgentUiState`. Construction starts `loadTags`, which stores the tags and
 * loads up to three featured agents from the first tag. When there is a second tag, it then
 * selects that tag, which triggers `loadAgents`. Template tags and templates load only when the UI
 * calls `loadTemplateCenter`. All loaders write to the same state, including one shared `error`
 * field. `fetchVoiceCallUrl` is a suspend call that builds a query-string URL from agent details.
 */
package com.renlavo.xer.feature.agent

import android.net.Uri
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renlavo.xer.data.model.Agent
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import unnamed.AgentRepository
import unnamed.AgentUiState
import unnamed.UserStore

@HiltViewModel
class AgentViewModel @Inject constructor(
    private val agentRepository: AgentRepository,
    userStore: UserStore
) : ViewModel() {
    
    companion object {
        private const val TAG = "AgentViewModel"
    }

    /**
     * Every update goes through `update { copy(...) }`, so fields that a call does not name keep
     * their previous values.
     */
    private val _uiState = MutableStateFlow(AgentUiState())
    val uiState: StateFlow<AgentUiState> = _uiState.asStateFlow()

    /**
     * Read once at construction; later changes reach collectors only if `getUserInfo` itself
     * returns a stream.
     */
    val userInfo = userStore.getUserInfo()

    init {
        loadTags()
    }

    private fun loadTags() {
        viewModelScope.launch {
            Log.d(TAG, "开始加载标签列表")
            _uiState.update { it.copy(isLoading = true) }

            agentRepository.getAgentTags()
                .onSuccess { tags ->
                    Log.d(TAG, "标签列表加载成功，共 ${tags.size} 个标签")
                    // The first tag only feeds the featured row. `visibleTags` holds the rest, so
                    // position i in `visibleTags` is position i+1 in `tags`.
                    val firstTag = tags.firstOrNull()
                    val visibleTags = tags.drop(1)
                    Log.d(TAG, "第一个标签: ${firstTag?.tag}, 可见标签数: ${visibleTags.size}")
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            tags = tags,
                            visibleTags = visibleTags
                        )
                    }
                    // Launched as a separate coroutine, so featured agents and the agent list load
                    // in parallel.
                    loadFeaturedAgents(firstTag?.tag)
                    // This runs only with at least two tags. `isLoading` was reset just above, so
                    // the guard in `loadAgents` does not skip this first load.
                    if (visibleTags.isNotEmpty()) {
                        selectTag(1)
                    }
                }
                .onFailure { error ->
                    Log.e(TAG, "加载标签失败", error)
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            error = error.message ?: "加载标签失败"
                        )
                    }
                }
        }
    }

    private fun loadFeaturedAgents(tag: String?) {
        // With no tags there is nothing to request, and `featuredAgents` keeps its default.
        if (tag == null) return
        
        viewModelScope.launch {
            Log.d(TAG, "加载推荐位智能体，tag: $tag")
            agentRepository.getAgentList(tag)
                .onSuccess { response ->
                    Log.d(TAG, "推荐位加载成功，取前3个")
                    _uiState.update {
                        it.copy(featuredAgents = response.data.take(3))
                    }
                }
                .onFailure { error ->
                    Log.e(TAG, "推荐位加载失败", error)
                }
        }
    }

    private fun loadAgents(isRefresh: Boolean = false) {
        // The check reads state before launching. A non-refresh call made while tags or agents are
        // loading is dropped, but a refresh always proceeds.
        if (_uiState.value.isLoading && !isRefresh) {
            Log.d(TAG, "跳过加载，已在加载中")
            return
        }
        
        viewModelScope.launch {
            Log.d(TAG, "开始加载智能体列表，tag: ${_uiState.value.selectedTag}")
            // Exactly one of `isLoading` or `isRefreshing` turns on, so the UI can show a full
            // loader or a pull-to-refresh indicator. Any earlier error is cleared.
            _uiState.update {
                it.copy(
                    isLoading = !isRefresh,
                    isRefreshing = isRefresh,
                    error = null
                )
            }

            // Reads `selectedTag` at request time. If a newer `selectTag` has already run, this
            // request uses that newer tag.
            agentRepository.getAgentList(_uiState.value.selectedTag)
                .onSuccess { response ->
                    Log.d(TAG, "智能体列表加载成功，共 ${response.data.size} 个")
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            isRefreshing = false,
                            agents = response.data
                        )
                    }
                }
                .onFailure { error ->
                    Log.e(TAG, "智能体列表加载失败", error)
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            isRefreshing = false,
                            error = error.message ?: "加载失败"
                        )
                    }
                }
        }
    }

    fun selectTag(index: Int) {
        val tags = _uiState.value.tags
        // An out-of-range index is ignored silently, so `tags` must be loaded before this call has
        // any effect.
        if (index < 0 || index >= tags.size) return
        
        val tag = tags[index]
        // `isVoiceChatTag` is true when the tag text contains the marker substring, not only on an
        // exact match.
        val isVoiceChat = tag.tag.contains("语音聊天")
        
        Log.d(TAG, "选择标签: ${tag.tag}, isVoiceChat: $isVoiceChat")
        
        _uiState.update {
            // `selectedTagIndex` indexes `visibleTags`, not `tags`. For example, with tags [A, B,
            // C], `selectTag(2)` stores 1, which points at C. Index 0 also stores 0.
            it.copy(
                selectedTagIndex = if (index == 0) 0 else index - 1,
                selectedTag = tag.tag,
                agents = emptyList(),
                isVoiceChatTag = isVoiceChat
            )
        }
        // The agent list is emptied first, so the previous tag's agents never show under the new
        // tag.
        loadAgents()
    }

    fun refresh() {
        loadAgents(isRefresh = true)
    }

    fun clearError() {
        _uiState.update { it.copy(error = null) }
    }
    
    suspend fun fetchVoiceCallUrl(agent: Agent, phone: String, userId: String): String {
        Log.d(TAG, "获取语音通话URL: agentId=${agent.id}, phone=$phone, userId=$userId, type=${agent.type}")
        
        // 调用智能体详情接口获取完整的 botId, workflowId, avatar
        val detailResult = agentRepository.getAgentDetails(agent.id, phone, agent.type ?: "coze", userId)
        
        // A URL is returned whether the details call succeeds or not. Only `title` and `avatar`
        // are percent-encoded with `Uri.encode`; the other values are appended as they are.
        return detailResult.fold(
            onSuccess = { detailConfigs ->
                val botId = detailConfigs?.botId ?: ""
                val workflowId = detailConfigs?.workflowId ?: ""
                val avatar = detailConfigs?.avatar ?: agent.avatar ?: ""
                val isVideo = agent.agentStyleType ?: ""
                Log.d(TAG, "从详情接口获取到: botId=$botId, workflowId=$workflowId, avatar=$avatar, isVideo=$isVideo")
                val params = buildString {
                    append("platform=app")
                    append("&bot_id=$botId")
                    append("&workflow_id=$workflowId")
                    append("&title=${Uri.encode(agent.agentName)}")
                    append("&avatar=${Uri.encode(avatar)}")
                    append("&is_video=$isVideo")
                }
                "https://h5test.example/video/?$params"
            },
            onFailure = { error ->
                Log.e(TAG, "获取智能体详情失败，使用空参数构建URL", error)
                // 使用空的 botId 和 workflowId
                val params = buildString {
                    // This builds the same parameter order as the success branch, so the page
                    // always receives all six keys.
                    append("platform=app")
                    append("&bot_id=")
                    append("&workflow_id=")
                    append("&title=${Uri.encode(agent.agentName)}")
                    append("&avatar=${Uri.encode(agent.avatar ?: "")}")
                    append("&is_video=${agent.agentStyleType ?: ""}")
                }
                "https://h5test.example/video/?$params"
            }
        )
    }
    
    fun loadTemplateCenter() {
        viewModelScope.launch {
            Log.d(TAG, "开始加载模板中心数据")
            // `isTemplateLoading` stays true after the tags arrive. It is cleared by
            // `loadTemplatesByTag`, or below on failure.
            _uiState.update { it.copy(isTemplateLoading = true) }
            
            agentRepository.getTemplateTags()
                .onSuccess { tags ->
                    Log.d(TAG, "模板标签加载成功: ${tags.size} 个标签")
                    tags.forEach { tag ->
                        Log.d(TAG, "模板标签: id=${tag.id}, tag=${tag.tag}, rank=${tag.rank}")
                    }
                    // `selectedTemplateTagIndex` is not reset here, so after a reload it can point
                    // at a different tag than the templates just loaded.
                    _uiState.update { it.copy(templateTags = tags) }
                    // 加载第一个标签的模板
                    loadTemplatesByTag(tags.firstOrNull()?.tag)
                }
                .onFailure { error ->
                    Log.e(TAG, "模板标签加载失败", error)
                    _uiState.update {
                        it.copy(
                            isTemplateLoading = false,
                            error = error.message ?: "加载模板标签失败"
                        )
                    }
                }
        }
    }
    
    fun loadTemplatesByTag(templateTag: String? = null) {
        viewModelScope.launch {
            Log.d(TAG, "加载模板列表，tag: $templateTag")
            // Overlapping calls are not cancelled. Whichever finishes last sets `templates`.
            _uiState.update { it.copy(isTemplateLoading = true) }
            
            agentRepository.getTemplatesByTag(templateTag)
                .onSuccess { templates ->
                    Log.d(TAG, "模板列表加载成功: ${templates.size} 个模板")
                    templates.forEach { template ->
                        Log.d(TAG, "模板: id=${template.id}, title=${template.templateTitle}, type=${template.templateType}, cover=${template.templateCover}")
                    }
                    _uiState.update {
                        it.copy(
                            isTemplateLoading = false,
                            templates = templates
                        )
                    }
                }
                .onFailure { error ->
                    Log.e(TAG, "模板列表加载失败", error)
                    // Writes the same `error` field used by agent loading, so a template failure
                    // can overwrite an agent error, and the reverse.
                    _uiState.update {
                        it.copy(
                            isTemplateLoading = false,
                            error = error.message ?: "加载模板列表失败"
                        )
                    }
                }
        }
    }
    
    fun selectTemplateTag(index: Int) {
        val tags = _uiState.value.templateTags
        if (index < 0 || index >= tags.size) return
        
        val tag = tags[index]
        Log.d(TAG, "选择模板标签: index=$index, tag=${tag.tag}")
        
        // Unlike `selectTag`, the index maps directly onto `templateTags`, with no offset.
        _uiState.update { it.copy(selectedTemplateTagIndex = index) }
        loadTemplatesByTag(tag.tag)
    }
}
