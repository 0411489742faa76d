/*
 * Drives PublishVideoViewModel only through onEvent: it renders one snapshot of uiState and turns
 * every tap, text change and picker result into a PublishEvent. Results from other destinations
 * (the edit note, location and topics) arrive as parameters, and LaunchedEffects keyed on them
 * forward each one as an event. Picker results (video, cover, and the room chosen in
 * WebViewActivity) come back through activity-result launchers and are forwarded the same way.
 * One-off effects are collected once, by PublishEffectCollector, which is handed the latest state
 * and callbacks. VideoPreview owns an ExoPlayer built for the picked URI and detaches it through
 * the disposables its effects return.
 */
package com.renlavo.xer.feature.publish

import android.app.Activity
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import coil.compose.AsyncImage
import com.google.gson.Gson
import com.renlavo.xer.data.model.FollowUserNote
import com.renlavo.xer.data.model.SelectedRoom
import com.renlavo.xer.data.model.SelectedTopic
import com.renlavo.xer.mine.WebViewActivity
import unnamed.LocationData
import unnamed.publishLabelLambda

/**
 * Publish or edit a video note: pick the video (uploaded at once through COS) and a cover (uploaded
 * to the file centre), write the text, choose topics, location and room, then publish. An edit
 * hands the rebuilt note back through onEditSuccess.
 */
@Composable
fun PublishVideoScreen(
    onNavigateBack: () -> Unit,
    onNavigateToLocationPicker: () -> Unit,
    onNavigateToTopicPicker: (List<SelectedTopic>) -> Unit,
    onNavigateToFullscreenVideo: (String) -> Unit,
    selectedLocation: LocationData?,
    selectedTopics: List<SelectedTopic>?,
    editNote: FollowUserNote?,
    onEditSuccess: (FollowUserNote) -> Unit,
    viewModel: PublishVideoViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED. The State
    // object itself is kept because PublishEffectCollector receives it and can read the current
    // value when an effect arrives, not a value captured at launch.
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    // Every branch and click lambda below reads this one snapshot. A lambda therefore sees the
    // state of the composition that created it, and each state change recomposes and replaces it.
    val state = uiState.value
    val context = LocalContext.current

    // The effect collector below is started once and never restarted. Wrapping editNote and the
    // callbacks in rememberUpdatedState lets it reach their newest values without cancelling and
    // relaunching the collection.
    val selectedNote = rememberUpdatedState(editNote)
    // A non-null note means an edit finished and goes to onEditSuccess; null means a plain publish
    // and just navigates back. The explicit type argument gives the lambda its nullable parameter
    // type.
    val onPublishSuccess = rememberUpdatedState<(FollowUserNote?) -> Unit> { note ->
        if (note != null) onEditSuccess(note) else onNavigateBack()
    }
    val onPublishSuccessWithoutNote = rememberUpdatedState(onNavigateBack)
    // Keyed on Unit, so the collection starts when the screen enters the composition and is
    // cancelled when it leaves.
    LaunchedEffect(Unit) {
        viewModel.uiEffect.collect(
            PublishEffectCollector(context, uiState, selectedNote, onPublishSuccess, onPublishSuccessWithoutNote)
        )
    }
    // LaunchedEffect runs on entering the composition and again whenever editNote changes. A null
    // note sends nothing, so a fresh publish never loads edit data.
    LaunchedEffect(editNote) {
        if (editNote != null) viewModel.onEvent(PublishEvent.LoadEditNote(editNote))
    }
    // This fires each time a new selectedLocation comes back from the picker. Coordinates are sent
    // as their toString text, for example a latitude of 31.23 becomes "31.23".
    LaunchedEffect(selectedLocation) {
        selectedLocation?.let {
            viewModel.onEvent(
                PublishEvent.UpdateLocation(
                    name = it.name,
                    lat = it.latitude.toString(),
                    lng = it.longitude.toString(),
                    address = it.address,
                    city = it.city,
                    district = it.district,
                )
            )
        }
    }
    // Null means the topic picker returned nothing and is ignored. An empty list is not null, so
    // it is still sent and replaces the topics with none.
    LaunchedEffect(selectedTopics) {
        if (selectedTopics != null) viewModel.onEvent(PublishEvent.SetTopics(selectedTopics))
    }

    // PickVisualMedia yields null when the user cancels, and that leaves the state untouched. The
    // same null check guards the cover launcher.
    val videoLauncher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) viewModel.onEvent(PublishEvent.VideoSelected(uri))
    }
    val coverLauncher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) viewModel.onEvent(PublishEvent.CoverSelected(uri))
    }
    // The room page returns its choice as a JSON string extra under
    // WebViewActivity.RESULT_SELECTED_ROOM.
    val roomLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val json = result.data?.getStringExtra(WebViewActivity.RESULT_SELECTED_ROOM)
        // Both conditions are needed. A cancelled page or a missing or blank extra changes
        // nothing, so an existing room stays selected.
        if (result.resultCode == Activity.RESULT_OK && !json.isNullOrBlank()) {
            // runCatching turns malformed JSON into null instead of an exception, and a null room
            // sends no event.
            val room = runCatching { Gson().fromJson(json, SelectedRoom::class.java) }.getOrNull()
            if (room != null) viewModel.onEvent(PublishEvent.UpdateRoom(room))
        }
    }

    // The header and the publish button sit outside the scrolling column, so the button stays on
    // screen however long the form grows.
    Column(modifier = Modifier.fillMaxSize().background(Color.White).statusBarsPadding()) {
        Row(modifier = Modifier.fillMaxWidth().height(48.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onNavigateBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
            }
            // The title depends only on whether the state holds an editingNoteId. That is set by
            // loading an edit note, not by the editNote parameter directly.
            Text(
                text = if (state.editingNoteId != null) "编辑视频" else "发布视频",
                fontSize = 17.sp,
                color = Color.Black,
            )
        }

        // weight(1f) gives this column the height left between the header and the button. That
        // bounded height is what lets verticalScroll work.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Video: a tap on an empty box picks one; a chosen video plays here and opens full
                // screen from the link below it.
                Column(modifier = Modifier.weight(1f)) {
                    // The whole box is clickable, including while the preview plays, so a tap on
                    // the video opens the picker again to replace it.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(180.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(Color(0xFFF5F5F5))
                            .clickable {
                                videoLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.VideoOnly))
                            },
                        contentAlignment = Alignment.Center,
                    ) {
                        // The preview plays the local picked URI, not the uploaded URL, so it
                        // works before and during the upload.
                        val videoUri = state.selectedVideoUriString
                        if (videoUri != null) {
                            VideoPreview(videoUri)
                        } else {
                            Text("选择视频", color = Color.Gray, fontSize = 14.sp)
                        }
                    }
                    // The order of checks matters. While isUploading is true the progress bar
                    // wins, even if an error from an earlier attempt is still set. Retry appears
                    // only with an error, a picked video and no uploaded URL. The full-screen link
                    // appears only once an uploaded URL exists.
                    if (state.isUploading) {
                        LinearProgressIndicator(
                            progress = { state.uploadProgress },
                            modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                            color = Color(0xFFFF2442),
                        )
                        // uploadProgress is the fraction LinearProgressIndicator expects. The
                        // percent is truncated, for example 0.457 × 100 = 45.7, which is shown as
                        // 45%.
                        Text("视频上传中 ${(state.uploadProgress * 100).toInt()}%", fontSize = 12.sp, color = Color.Gray)
                    } else if (state.error != null && state.uploadedUrl == null && state.selectedVideoUriString != null) {
                        Text(
                            text = "上传失败，点击重试",
                            fontSize = 12.sp,
                            color = Color(0xFFFF2442),
                            modifier = Modifier.clickable { viewModel.onEvent(PublishEvent.UploadClicked) },
                        )
                    } else if (state.uploadedUrl != null) {
                        Text(
                            text = "全屏预览",
                            fontSize = 12.sp,
                            color = Color.Gray,
                            modifier = Modifier.clickable { state.uploadedUrl?.let(onNavigateToFullscreenVideo) },
                        )
                    }
                }
                // Cover
                Box(
                    modifier = Modifier
                        .size(width = 120.dp, height = 180.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color(0xFFF5F5F5))
                        .clickable {
                            coverLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    // The cover is shown from the picked local URI string parsed back into a Uri.
                    // The spinner overlays it while isCoverUploading is true.
                    val cover = state.coverUriString
                    if (cover != null) {
                        AsyncImage(
                            model = Uri.parse(cover),
                            contentDescription = "封面",
                            contentScale = ContentScale.Crop,
                            modifier = Modifier.fillMaxSize(),
                        )
                        if (state.isCoverUploading) CircularProgressIndicator(color = Color.White, modifier = Modifier.size(28.dp))
                    } else {
                        Text("选择封面", color = Color.Gray, fontSize = 14.sp)
                    }
                }
            }

            // The field is fully controlled. Each edit is sent as an event, and only the text that
            // returns in state.publishContent is displayed, so typing appears only after the view
            // model stores it.
            BasicTextField(
                value = state.publishContent,
                onValueChange = { viewModel.onEvent(PublishEvent.PublishContentChanged(it)) },
                textStyle = TextStyle(color = Color.Black, fontSize = 15.sp),
                modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
                decorationBox = { inner ->
                    Box(modifier = Modifier.fillMaxWidth().height(100.dp)) {
                        // The hint is drawn only while the text is empty. It is placed before
                        // inner(), so the real text field stacks on top of it in the Box.
                        if (state.publishContent.isEmpty()) Text("添加作品描述", color = Color.LightGray, fontSize = 15.sp)
                        inner()
                    }
                },
            )
            HorizontalDivider(thickness = 0.5.dp, color = Color(0xFFEEEEEE))

            // Topic choice lives in the view model. onAddCustom first adds the typed name and then
            // clears the pending input with a second event. onMore hands the current selection to
            // the picker, and the picker's result returns as the selectedTopics parameter.
            TopicSection(
                selected = state.selectedTopics,
                recommended = state.recommendedTopics,
                pendingInput = state.pendingTopicInput,
                onToggle = { viewModel.onEvent(PublishEvent.ToggleTopic(it)) },
                onPendingChange = { viewModel.onEvent(PublishEvent.PendingTopicInputChanged(it)) },
                onAddCustom = {
                    viewModel.onEvent(PublishEvent.AddCustomTopic(it))
                    viewModel.onEvent(PublishEvent.PendingTopicInputChanged(""))
                },
                onMore = { onNavigateToTopicPicker(state.selectedTopics) },
            )

            HorizontalDivider(thickness = 0.5.dp, color = Color(0xFFEEEEEE))
            // ifBlank { null } makes a blank location name count as no location for SettingRow.
            SettingRow(
                label = "添加地点",
                value = state.locationName.ifBlank { null },
                onClick = onNavigateToLocationPicker,
            )
            // A room whose title is null or blank shows as unset. onClear is passed only while a
            // room is selected, so there is nothing to clear otherwise.
            SettingRow(
                label = "关联房源",
                value = state.selectedRoom?.title?.ifBlank { null },
                onClick = { roomLauncher.launch(WebViewActivity.createIntent(context, "选择房源", SELECT_ROOM_URL)) },
                onClear = if (state.selectedRoom != null) ({ viewModel.onEvent(PublishEvent.ClearRoom) }) else null,
            )
            // Neither toggle event carries a value; the view model flips the current flag itself.
            SwitchRow("仅自己可见", state.isSelfVisible) { viewModel.onEvent(PublishEvent.ToggleSelfVisible) }
            SwitchRow("关联商城首页", state.linkToMallHome) { viewModel.onEvent(PublishEvent.ToggleLinkToMallHome) }
        }

        // Disabling the button while isPublishing is true prevents a second PublishClicked for the
        // same publish.
        Button(
            onClick = { viewModel.onEvent(PublishEvent.PublishClicked) },
            enabled = !state.isPublishing,
            modifier = Modifier.fillMaxWidth().padding(16.dp).height(48.dp),
            shape = RoundedCornerShape(24.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFF2442)),
            content = publishLabelLambda,
        )
    }

    // The overlay is emitted after the main Column, so it is drawn on top of the whole screen
    // while publishing.
    if (state.isPublishing) {
        Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.3f)), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = Color.White)
        }
    }
}

/**
 * Muted preview of the picked video; it stops at the end, pauses with the screen and is released
 * when it leaves the composition.
 */
@Composable
private fun VideoPreview(videoUri: String) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Both remembers are keyed on videoUri. Picking another video builds a new player and resets
    // playing to true.
    val playing = remember(videoUri) { mutableStateOf(true) }
    // The player is muted, set to start as soon as it is ready, and prepared at once, so the
    // preview starts without any tap.
    val player = remember(videoUri) {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri(videoUri))
            volume = 0f
            playWhenReady = true
            prepare()
        }
    }
    // The listener's callback writes the Boolean it receives into playing, which decides whether
    // Replay shows. The PlayerListenerDisposable it returns is what runs when the player changes
    // or the preview leaves the composition.
    DisposableEffect(player) {
        val listener = PlaybackEndedListener { playing.value = it }
        player.addListener(listener)
        PlayerListenerDisposable(player, listener)
    }
    // Only ON_PAUSE is handled. Nothing in this effect restarts playback when the screen resumes.
    DisposableEffect(lifecycleOwner, player) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_PAUSE) player.pause()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        PlayerLifecycleDisposable(lifecycleOwner, observer, player)
    }
    // useController = false hides PlayerView's built-in controls, which leaves the Replay text as
    // the only playback control.
    AndroidView(
        factory = { ctx -> PlayerView(ctx).apply { useController = false; this.player = player } },
        modifier = Modifier.fillMaxSize(),
    )
    // Replay seeks to 0 and plays, then sets playing to true at once rather than waiting for the
    // listener, so the button disappears immediately.
    if (!playing.value) {
        Text(
            text = "重播",
            color = Color.White,
            modifier = Modifier
                .background(Color.Black.copy(alpha = 0.5f), RoundedCornerShape(4.dp))
                .clickable {
                    player.seekTo(0)
                    player.play()
                    playing.value = true
                }
                .padding(horizontal = 8.dp, vertical = 4.dp),
        )
    }
}
