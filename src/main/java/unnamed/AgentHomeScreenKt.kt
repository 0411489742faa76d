/*
 * Builds the agent home screen in Jetpack Compose: a cropped background image, a row of three tabs
 * and, below it, one content area chosen by a remembered tab index. Data comes from
 * AgentViewModel's uiState and userInfo flows. Clicks either go back into the view model (tag
 * selection, refresh, template loading) or become H5 URLs carrying the user's phone and id, opened
 * with WebViewActivity.start. A call first checks microphone permission, plus camera permission
 * when agentStyleType is "6"; if one is missing, the agent and user data wait in remembered state
 * until the permission launcher returns. Then AgentVoiceCall.startVoiceCall runs in a coroutine,
 * and each click that needs a user sends a logged-out user to onNavigateToLogin.
 */
package unnamed

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import com.renlavo.xer.data.model.Agent
import com.renlavo.xer.data.model.Template
import com.renlavo.xer.data.model.TemplateTag
import com.renlavo.xer.feature.agent.AgentViewModel
import com.renlavo.xer.mine.WebViewActivity
import java.net.URLEncoder
import kotlinx.coroutines.launch

/**
 * 智能体首页
 *
 * @param onNavigateToLogin 导航到登录页面
 */
@Composable
fun AgentHomeScreen(
    source: String = "",
    onNavigateToAgent: ((String) -> Unit)? = null,
    onNavigateToLogin: (() -> Unit)? = null,
    agentViewModel: AgentViewModel = hiltViewModel()
) {
    // This context is shared by the Toasts, the permission checks and every WebViewActivity.start
    // call below.
    val context = LocalContext.current
    // The index is kept with remember, not rememberSaveable, so it survives recomposition but goes
    // back to 0 (the agent tab) after a configuration change or when the screen leaves
    // composition.
    var agentTabIndex by remember { mutableStateOf(0) }  // 0=智能体(默认), 1=视频生成, 2=模板中心

    // uiState is collected with collectAsState, so it keeps collecting whatever the lifecycle
    // state. userInfo on the next line stops collecting when the lifecycle falls below STARTED.
    val uiState by agentViewModel.uiState.collectAsState()
    // A null userInfoState means no logged-in user: every click handler below checks it and calls
    // onNavigateToLogin when it is null.
    val userInfoState by agentViewModel.userInfo.collectAsStateWithLifecycle()
    // Coroutines launched in this scope are cancelled when AgentHomeScreen leaves composition, and
    // that includes any call flow in progress.
    val coroutineScope = rememberCoroutineScope()

    // 跟踪待启动的语音通话 agent
    var pendingVoiceCallAgent by remember { mutableStateOf<Agent?>(null) }
    // 存储点击时的用户信息
    var pendingPhone by remember { mutableStateOf("") }
    // The phone and user id are stored at click time because the permission result arrives later,
    // so the call then uses the same values the user clicked with, even if userInfoState has
    // changed.
    var pendingUserId by remember { mutableStateOf("") }

    // 设置权限请求回调
    val onRequestPermissionCallback: (Agent, String, String) -> Unit = { agent, phone, userId ->
        coroutineScope.launch {
            // The launched coroutine's own scope is passed in, so work that startVoiceCall starts
            // in it belongs to this launch, which in turn belongs to the composition scope.
            AgentVoiceCall.startVoiceCall(
                coroutineScope = this,
                agentViewModel = agentViewModel,
                agent = agent,
                phone = phone,
                userId = userId,
                context = context,
            )
        }
    }

    // 权限请求launcher
    val permissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        // 检查所有权限是否都已授予
        val allPermissionsGranted = permissions.values.all { it }
        // The result map holds only the permissions passed to launch: RECORD_AUDIO, CAMERA or
        // both, depending on which were missing at click time. all therefore checks exactly what
        // was requested.
        if (allPermissionsGranted) {
            // 所有权限已授予，继续语音通话流程
            Log.d("AgentHomeScreen", "All required permissions granted, opening voice call...")
            // The call starts only if a pending agent is still stored. The pending agent is
            // cleared in both branches, so a later permission result cannot reuse an old agent.
            pendingVoiceCallAgent?.let { agent ->
                onRequestPermissionCallback(agent, pendingPhone, pendingUserId)
            }
            pendingVoiceCallAgent = null
        } else {
            // 权限被拒绝，判断具体被拒绝的是哪个权限
            val isVideoCall = pendingVoiceCallAgent?.agentStyleType == "6"
            // Comparing with == false treats a permission missing from the map (null) as not
            // denied. Example: only CAMERA was requested and refused, so cameraDenied is true and
            // audioDenied is false, and the camera message is chosen.
            val cameraDenied = permissions[android.Manifest.permission.CAMERA] == false
            val audioDenied = permissions[android.Manifest.permission.RECORD_AUDIO] == false

            // In this branch at least one requested permission was refused. The else case is
            // therefore the one where only the microphone was refused, for example with audio
            // refused and camera granted.
            val message = when {
                audioDenied && cameraDenied -> "需要麦克风和相机权限才能进行${if (isVideoCall) "视频通话" else "语音通话"}"
                cameraDenied -> "需要相机权限才能进行${if (isVideoCall) "视频通话" else "语音通话"}"
                else -> "需要麦克风权限才能进行${if (isVideoCall) "视频通话" else "语音通话"}"
            }

            // The whole result map is logged so it shows which permissions were requested and
            // which were refused.
            Log.w("AgentHomeScreen", "Permission denied: $permissions")
            Toast.makeText(
                context,
                message,
                Toast.LENGTH_SHORT
            ).show()
            pendingVoiceCallAgent = null
        }
    }

    // In the Box the background Image is drawn first, so the Column with the tabs and content is
    // layered on top of it.
    Box(
        modifier = Modifier
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // 背景装饰
        Image(
            painter = painterResource(id = AppDrawables.agentHomeBackground),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // The Column stacks the tab row above a Box that fills the remaining height with the
        // selected tab's content.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 内容区域
            // 顶部 Tab
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .padding(start = 16.dp, top = 12.dp, bottom = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Bottom
            ) {
                // The first two tabs only change the index, so their content comes straight from
                // the current uiState.
                AgentTabItem(title = "智能体", selected = agentTabIndex == 0, onClick = { agentTabIndex = 0 })
                AgentTabItem(title = "视频生成", selected = agentTabIndex == 1, onClick = { agentTabIndex = 1 })
                // The template tab asks the view model to load template center data on every
                // click, even when it is already selected, so the data can refresh each time.
                AgentTabItem(
                    title = "模板中心",
                    selected = agentTabIndex == 2,
                    onClick = {
                        agentTabIndex = 2
                        agentViewModel.loadTemplateCenter()
                    }
                )
            }
            // An index outside 0 to 2 matches no branch and leaves this area empty.
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                when (agentTabIndex) {
                    // onTagClick adds 1 before calling selectTag, so the list index of visibleTags
                    // is one less than the index the view model receives. Example: tapping the
                    // first visible tag calls selectTag(1). isRefreshing is true during both the
                    // first load and a refresh.
                    0 -> {
                        // 智能体 Tab：分类标签 + 智能体网格
                        AgentListContent(
                            tags = uiState.visibleTags,
                            listAgents = uiState.agents,
                            showAsGrid = uiState.isVoiceChatTag,
                            isRefreshing = uiState.isLoading || uiState.isRefreshing,
                            showEmpty = uiState.showAllLoaded,
                            featuredAgents = uiState.featuredAgents,
                            selectedTagIndex = uiState.selectedTagIndex,
                            onTagClick = { agentViewModel.selectTag(it + 1) },
                            onRefresh = { agentViewModel.refresh() },
                            onAgentClick = { agent ->
                                if (userInfoState != null) {
                                    // The log records the fields that choose the route below:
                                    // agentStyleType, the call flag inputs and whether the voice
                                    // chat tag is active.
                                    Log.d("AgentHomeScreen", "Agent clicked: id=${agent.id}, name=${agent.agentName}, type=${agent.type}, agentStyleType=${agent.agentStyleType}, isVoiceChatTag=${uiState.isVoiceChatTag}")

                                    // 构建智能体基础 H5 URL
                                    val baseH5Url = "https://h5.example/#/package-smart/pages/smartAi/smartAi?agent_id=${agent.id}&type=${agent.type ?: ""}&phone=${userInfoState!!.phone}&user_id=${userInfoState!!.userId}"

                                    // 特殊逻辑：agentStyleType=7 的音乐生成跳转到 musicAgent H5
                                    if (agent.agentStyleType == "7") {
                                        // The music check runs before the callEnable and
                                        // permission logic, so an agentStyleType "7" agent always
                                        // opens the music page and never starts a call, even with
                                        // calls enabled.
                                        val musicAgentUrl = "https://h5.example/#/package-smart/pages/musicAgent/musicAgent?agent_id=${agent.id}&type=${agent.type ?: ""}&phone=${userInfoState!!.phone}&user_id=${userInfoState!!.userId}"
                                        Log.d("AgentHomeScreen", "Music agent detected, opening musicAgent H5: $musicAgentUrl")
                                        WebViewActivity.start(
                                            context,
                                            agent.agentName,
                                            musicAgentUrl,
                                            hideBottomBar = true,
                                            showLoading = false,
                                            isAgent = true
                                        )
                                        // The label return leaves only this click lambda, so the
                                        // normal page and the call flow below are skipped.
                                        return@AgentListContent
                                    }

                                    // callEnable 判断：configs.callEnable 优先，否则回退到 agent.callEnable
                                    val callEnableRaw = (agent.configs?.callEnable ?: agent.callEnable ?: "").trim().lowercase()
                                    // The raw value is trimmed and lowercased before matching.
                                    // Example: configs.callEnable " TRUE " becomes "true" and
                                    // enables calls. agent.callEnable is used only when configs or
                                    // its callEnable is null, and if both are null, "" gives
                                    // false.
                                    val callEnabled = callEnableRaw == "true" || callEnableRaw == "1" || callEnableRaw == "yes"

                                    // While the voice chat tag is selected, every agent click goes
                                    // to the call flow, whatever its callEnable value.
                                    val isVoiceCall = uiState.isVoiceChatTag || callEnabled
                                    if (!isVoiceCall) {
                                        // Without a call, the agent opens as a normal H5 page with
                                        // the same WebViewActivity flags used everywhere on this
                                        // screen.
                                        Log.d("AgentHomeScreen", "Opening normal agent H5: $baseH5Url")
                                        WebViewActivity.start(
                                            context,
                                            agent.agentName,
                                            baseH5Url,
                                            hideBottomBar = true,
                                            showLoading = false,
                                            isAgent = true
                                        )
                                    } else {
                                        // 语音通话场景：先检查并请求权限
                                        // 判断是否需要相机权限（agentStyleType === '6' 表示视频通话需要相机）
                                        val needCamera = agent.agentStyleType == "6"
                                        // needCamera decides both whether the camera is checked
                                        // now and whether CAMERA is added to the request list.
                                        Log.d("AgentHomeScreen", "Voice call detected, needCamera=$needCamera, checking permissions...")

                                        // 检查权限：麦克风（语音通话）+ 相机（视频通话）
                                        val hasRecordAudioPermission = ContextCompat.checkSelfPermission(
                                            context,
                                            android.Manifest.permission.RECORD_AUDIO
                                        ) == android.content.pm.PackageManager.PERMISSION_GRANTED

                                        // When the camera is not needed it counts as granted, so
                                        // the combined check below depends only on the microphone.
                                        val hasCameraPermission = if (needCamera) {
                                            ContextCompat.checkSelfPermission(
                                                context,
                                                android.Manifest.permission.CAMERA
                                            ) == android.content.pm.PackageManager.PERMISSION_GRANTED
                                        } else {
                                            true // 语音通话不需要相机权限
                                        }

                                        // The call starts right away only when every required
                                        // permission is already granted, and no dialog is shown.
                                        if (hasRecordAudioPermission && hasCameraPermission) {
                                            // 所有必需权限都已授予，继续语音通话流程
                                            Log.d("AgentHomeScreen", "All permissions granted, fetching agent details...")
                                            // A null phone becomes an empty string and userId is
                                            // turned into text, the same as the values stored for
                                            // the delayed path.
                                            onRequestPermissionCallback(agent, userInfoState!!.phone ?: "", userInfoState!!.userId.toString())
                                        } else {
                                            // 权限未授予，保存待启动的 agent 并请求必需权限
                                            Log.d("AgentHomeScreen", "Requesting permissions... audio=$hasRecordAudioPermission, camera=$hasCameraPermission")
                                            // The agent is saved before launch because the
                                            // launcher callback reads pendingVoiceCallAgent when
                                            // the result comes back.
                                            pendingVoiceCallAgent = agent
                                            // 存储点击时的用户信息
                                            pendingPhone = userInfoState!!.phone ?: ""
                                            // These values are what the launcher callback passes
                                            // to the call once permission is granted.
                                            pendingUserId = userInfoState!!.userId.toString()

                                            // 构建需要请求的权限列表
                                            val permissions = mutableListOf<String>()
                                            // Only missing permissions are requested. This else
                                            // branch runs only when at least one check failed, so
                                            // the list is never empty.
                                            if (!hasRecordAudioPermission) {
                                                permissions.add(android.Manifest.permission.RECORD_AUDIO)
                                            }
                                            // The camera is requested only for video agents
                                            // (agentStyleType "6") that do not already have it.
                                            if (needCamera && !hasCameraPermission) {
                                                permissions.add(android.Manifest.permission.CAMERA)
                                            }

                                            // launch returns at once. The outcome is handled
                                            // asynchronously in the permissionLauncher callback,
                                            // which starts the call or shows a Toast.
                                            permissionLauncher.launch(permissions.toTypedArray())
                                        }
                                    }
                                } else {
                                    // A logged-out user who taps an agent is sent to login, and no
                                    // agent state is stored.
                                    Log.w("AgentHomeScreen", "UserInfo is null, navigate to login")
                                    onNavigateToLogin?.invoke()
                                }
                            },
                            onFeaturedAgentClick = { agent ->
                                // 特约入口点击
                                if (userInfoState != null) {
                                    // 特殊逻辑：agentStyleType=7 的音乐生成使用 musicAgent 页面
                                    val routeUrl = if (agent.agentStyleType == "7") {
                                        "https://h5.example/#/package-smart/pages/musicAgent/musicAgent?agent_id=${agent.id}&type=${agent.type ?: ""}&phone=${userInfoState!!.phone}&user_id=${userInfoState!!.userId}"
                                    } else {
                                        "https://h5.example/#/package-smart/pages/smartAi/smartAi?agent_id=${agent.id}&type=${agent.type ?: ""}&phone=${userInfoState!!.phone}&user_id=${userInfoState!!.userId}"
                                    }
                                    // Featured agents skip the callEnable and permission logic.
                                    // agentStyleType "7" only chooses between the music page and
                                    // the normal agent page.
                                    Log.d("AgentHomeScreen", "Featured agent clicked, agentStyleType=${agent.agentStyleType}, opening: $routeUrl")
                                    WebViewActivity.start(
                                        context,
                                        agent.agentName,
                                        routeUrl,
                                        hideBottomBar = true,
                                        showLoading = false,
                                        isAgent = true
                                    )
                                } else {
                                    Log.w("AgentHomeScreen", "UserInfo is null, navigate to login")
                                    onNavigateToLogin?.invoke()
                                }
                            }
                        )
                    }
                    // The video generation tab turns item ids into either the records page or a
                    // video model page with a numeric type.
                    1 -> {
                        // 视频生成 Tab 内容

                        VideoGenerationContent(
                            onItemClick = { itemId ->
                                android.util.Log.d("AgentHomeScreen", "VideoGeneration item clicked: $itemId")

                                // 处理"我的作品"功能
                                if (itemId == "my_works") {
                                    // The log prints the whole userInfo object so it shows whether
                                    // the records page or login is chosen.
                                    android.util.Log.d("AgentHomeScreen", "My works clicked, userInfo: $userInfoState")
                                    if (userInfoState != null) {

                                        // The records list URL carries only the phone and user id,
                                        // with no agent or type values.
                                        val videoRecord = "https://h5.example/#/package-smart/pages/recordList/recordList?phone=${userInfoState!!.phone}&user_id=${userInfoState!!.userId}"
                                        android.util.Log.d("AgentHomeScreen", "Opening H5 with WebViewActivity: $videoRecord")
                                        // 使用 WebViewActivity 打开 H5 页面
                                        WebViewActivity.start(
                                            context,
                                            title = "我的作品",
                                            url = videoRecord,
                                            hideBottomBar = true,
                                            showLoading = false,
                                            isAgent = true
                                        )
                                    } else {
                                        android.util.Log.w("AgentHomeScreen", "UserInfo is null, navigate to login")
                                        // 未登录，跳转到登录页面
                                        onNavigateToLogin?.invoke()
                                    }
                                } else {
                                    // 其他视频生成功能：首尾帧、图生视频、文生视频
                                    // 映射到 type 参数
                                    // 1 = 文生视频, 2 = 图生视频, 3 = 首尾帧
                                    val type = when(itemId) {
                                        "text_to_video" -> 1
                                        "image_to_video" -> 2
                                        "frame_to_video" -> 3
                                        else -> null
                                    }

                                    // The login check runs only after the id maps to a type, so an
                                    // unknown id is only logged and never sends the user to login.
                                    if (type != null) {
                                        // 打开视频模型 H5 页面
                                        if (userInfoState != null) {
                                            val phone = userInfoState!!.phone
                                            val userId = userInfoState!!.userId
                                            // The numeric type goes into the URL: for example,
                                            // "image_to_video" gives type=2.
                                            val videoModelUrl = "https://h5.example/#/package-smart/pages/videoModel/videoModel?type=$type&phone=$phone&user_id=$userId"
                                            android.util.Log.d("AgentHomeScreen", "Opening video model H5: $videoModelUrl")
                                            // Here type is always 1, 2 or 3, so the page title is
                                            // one of the first three labels.
                                            val title = when(type) {
                                                1 -> "文生视频"
                                                2 -> "图生视频"
                                                3 -> "首尾帧"
                                                else -> "视频生成"
                                            }
                                            WebViewActivity.start(
                                                context,
                                                title = title,
                                                url = videoModelUrl,
                                                hideBottomBar = true,
                                                showLoading = false,
                                                isAgent = true
                                            )
                                        } else {
                                            android.util.Log.w("AgentHomeScreen", "UserInfo is null, navigate to login")
                                            onNavigateToLogin?.invoke()
                                        }
                                    } else {
                                        // Ids that are neither "my_works" nor one of the three
                                        // video ids end here with only a log line.
                                        android.util.Log.d("AgentHomeScreen", "Unknown video gen feature: $itemId")
                                    }
                                }
                            }
                        )

                    }
                    // Tag indexes go to selectTemplateTag unchanged, unlike the agent tab, which
                    // adds 1.
                    2 -> {
                        // 模板中心 Tab：分类标签（全部、视频模板、图片模板等）+ 两列模板卡片
                        TemplateCenterContent(
                            templateTags = uiState.templateTags,
                            templates = uiState.templates,
                            isLoading = uiState.isTemplateLoading,
                            selectedTagIndex = uiState.selectedTemplateTagIndex,
                            onTagClick = { agentViewModel.selectTemplateTag(it) },
                            onTemplateClick = { template ->
                                // 点击模板项：导航到模板详情
                                if (userInfoState != null) {
                                    val phone = userInfoState!!.phone
                                    val userId = userInfoState!!.userId
                                    // A template with a null id is sent with an empty "_id" value.
                                    val templateId = template.id ?: ""
                                    // The JSON is built by string interpolation. agent_id and type
                                    // are fixed literals, phone and _id are quoted, and user_id is
                                    // inserted without quotes as a bare value.
                                    val params = "{\"agent_id\":\"69892d47112ae838003e6a01\",\"type\":\"coze\",\"phone\":\"$phone\",\"user_id\":$userId,\"_id\":\"$templateId\"}"
                                    // URLEncoder uses form encoding, so braces, quotes and colons
                                    // become percent escapes and spaces become '+', and the whole
                                    // JSON fits in the single params query value. Example: the
                                    // opening brace and quote become %7B%22.
                                    val encodedParams = URLEncoder.encode(params, "UTF-8")
                                    val templateUrl = "https://h5.example/#/package-smart/pages/pageModel/pageModel?params=$encodedParams"
                                    android.util.Log.d("AgentHomeScreen", "Template clicked, opening: $templateUrl")
                                    // A template without a title opens with the fallback title
                                    // shown here.
                                    WebViewActivity.start(
                                        context,
                                        title = template.templateTitle ?: "模版详情",
                                        url = templateUrl,
                                        hideBottomBar = true,
                                        showLoading = false,
                                        isAgent = true
                                    )
                                } else {
                                    android.util.Log.w("AgentHomeScreen", "UserInfo is null, navigate to login")
                                    onNavigateToLogin?.invoke()
                                }
                            }
                        )
                    }
                }
            }
        }
    }
}

/**
 * 预览
 */
@Preview(
    showBackground = true,
    showSystemUi = true
)
/**
 * The preview calls the screen with all defaults, so the view model comes from the hiltViewModel()
 * default argument.
 */
@Composable
fun AgentHomeScreenPreview() {
    // The defaults leave both navigation callbacks null, so clicks that need login do nothing
    // here.
    AgentHomeScreen()
}

/**
 * 智能体 Tab 占位内容
 */
@Composable
fun AgentContentPlaceholder() {
    // This centered gray text fills the available space and is not used by AgentHomeScreen's tab
    // switch.
    Column(
        modifier = Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "智能体列表 (开发中)",
            color = Color.Gray
        )
    }
}

/**
 * Tab 项
 */
@Composable
fun AgentTabItem(
    title: String,
    selected: Boolean,
    onClick: () -> Unit
) {
    // A selected tab uses larger, bold, black text. The parent row aligns items to the bottom, so
    // tabs of different heights share the same bottom edge.
    Column(
        modifier = Modifier.clickable(onClick = onClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = title,
            color = if (selected) Color.Black else Color(0xFF48494B),
            fontSize = if (selected) 20.sp else 16.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal
        )
    }
}

/**
 * 模板中心内容（一级：分类标签 全部、视频模板、图片模板、文案模板；二级：两列模板卡片）
 */
@Composable
fun TemplateCenterContent(
    templateTags: List<TemplateTag>,
    templates: List<Template>,
    isLoading: Boolean,
    selectedTagIndex: Int = 0,
    onTagClick: (Int) -> Unit = {},
    onTemplateClick: (Template) -> Unit = {}
) {
    val tagBackgroundColor = Color(0xFFFFE4E1)
    // The accent pink is the same value TemplateTagChip uses for a selected chip, and here it
    // colors the loading spinner.
    val accentColor = Color(0xFFFF7D91)
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 模版标签：与上侧（Tab「智能体/视频生成/模板中心」）保持 8dp
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 24.dp, top = 8.dp, end = 24.dp, bottom = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // The position from itemsIndexed is both compared with selectedTagIndex and passed to
            // onTagClick, so selection follows list order. A null tag name shows as an empty chip.
            itemsIndexed(templateTags) { index, tag ->
                TemplateTagChip(
                    text = tag.tag ?: "",
                    selected = selectedTagIndex == index,
                    onClick = { onTagClick(index) }
                )
            }
        }

        // 模板卡片：两列网格
        when {
            // Loading is checked first, so the spinner shows even while old templates exist. The
            // empty view shows only when loading has finished and the list is empty.
            isLoading -> {
                Box(
                    modifier = Modifier
                        .fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(
                        color = accentColor
                    )
                }
            }
            templates.isEmpty() -> {
                EmptyStateView(
                    text = "暂无模板",
                    modifier = Modifier.fillMaxSize(),
                )
            }
            else -> {
                // The grid uses two fixed columns, each taking half the width left after the 24dp
                // side padding and 13dp gap.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(2),
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 24.dp),
                    contentPadding = PaddingValues(bottom = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                    horizontalArrangement = Arrangement.spacedBy(13.dp)
                ) {
                    // Each card's click passes its own Template back to the caller, which builds
                    // the detail URL.
                    items(templates) { template ->
                        TemplateCard(
                            template = template,
                            onClick = { onTemplateClick(template) }
                        )
                    }
                }
            }
        }
    }
}

/**
 * The preview uses a fixed 393 by 852 dp canvas to show the two-column layout at phone size.
 */
@Preview(heightDp = 852, widthDp = 393, showBackground = true)
@Composable
private fun TemplateCenterContentPreview() {
    // The sample data has four tags and six templates whose type string alternates by the parity
    // of i, so the two kinds of card appear side by side.
    TemplateCenterContent(
        templateTags = listOf(
            TemplateTag("0", "全部", 0, null),
            TemplateTag("1", "视频模板", 1, null),
            TemplateTag("2", "图片模板", 2, null),
            TemplateTag("3", "文案模板", 3, null)
        ),
        templates = (1..6).map { i ->
            Template(
                "$i",
                "模板样式$i",
                "",
                "",
                if (i % 2 == 0) "视频模板" else "图片模板",
                null,
                1,
                1,
                null
            )
        },
        isLoading = false,
        selectedTagIndex = 0
    )
}

/**
 * 分类标签筛选（模板中心用，单选），字号 14
 */
@Composable
fun TemplateTagChip(
    text: String,
    selected: Boolean,
    onClick: () -> Unit
) {
    // A selected chip gets pink border and text, and an unselected one gets a light gray border
    // and darker gray text, on a white background in both cases.
    val borderColor = if (selected) Color(0xFFFF7D91) else Color(0xFFE8E8E8)
    val textColor = if (selected) Color(0xFFFF7D91) else Color(0xFF666666)
    // clickable comes before padding in the chain, so the touch area covers the whole 32dp-high
    // chip, padding included.
    Box(
        modifier = Modifier
            .height(32.dp)
            .border(
                1.dp,
                borderColor,
                RoundedCornerShape(8.dp)
            )
            .background(Color(0xFFFFFFFF), RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = textColor,
            fontSize = 14.sp
        )
    }
}

/**
 * 模板卡片
 * 封面 aspect-ratio 0.6509804，标题 12sp weight 500，单行
 */
@Composable
fun TemplateCard(
    template: Template,
    onClick: () -> Unit = {}
) {
    // The video icon depends on an exact match with the type string, so any other value, including
    // null, shows no icon.
    val isVideoTemplate = template.templateType == "视频模板"
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // aspectRatio is width divided by height, so the height is about 1.54 times the width: a
        // 160dp-wide card gets a cover about 246dp tall. The gray background shows until the image
        // draws, or stays if the cover is missing.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(0.6509804f)
                .background(Color.LightGray, RoundedCornerShape(8.dp)),
            contentAlignment = Alignment.TopStart
        ) {
            // Coil loads the cover asynchronously. clip uses the same 8dp rounded shape as the
            // background so the corners match.
            AsyncImage(
                model = template.templateCover,
                contentDescription = template.templateTitle,
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(8.dp)),
                contentScale = ContentScale.Crop
            )
            // The Box's align places the 17dp icon at the cover's top-right corner, inset by 8dp,
            // over the image.
            if (isVideoTemplate) {
                Image(
                    painter = painterResource(id = IconResources.videoIcon),
                    contentDescription = "视频",
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(8.dp)
                        .size(17.dp)
                )
            }
        }
        Spacer(modifier = Modifier.height(6.dp))
        // The title is cut to one line, and a null title gives an empty line that still keeps the
        // card's height.
        Text(
            text = template.templateTitle ?: "",
            modifier = Modifier.padding(start = 5.dp),
            color = Color(0xFF48484A),
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            maxLines = 1
        )
    }
}
