/*
 * Lays out the image-post editor and forwards every edit to PublishPostViewModel as a
 * PublishAction. Apart from a few local UI flags (the picker request, the preview page and
 * visibility, and the drag state in ImageRow), everything is read from uiState. Results from other
 * screens arrive as parameters, and one LaunchedEffect per parameter passes each new value to the
 * view model. The room choice returns instead through an activity result carrying JSON. ImageRow,
 * TopicSection, SettingRow and SwitchRow draw the values they are given and report taps through
 * callbacks, so images, cover, topics and flags are kept only in the view model.
 */
package com.renlavo.xer.feature.publish

import android.app.Activity
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import com.google.gson.Gson
import com.renlavo.xer.data.model.FollowUserNote
import com.renlavo.xer.data.model.SelectedRoom
import com.renlavo.xer.data.model.SelectedTopic
import com.renlavo.xer.mine.WebViewActivity
import unnamed.ImageItem
import unnamed.LocationData
import unnamed.UploadStatus
import unnamed.publishLabelLambda

/** The H5 page on which a room (listing) is chosen; it answers through the bridge's searchResRoom. */
internal const val SELECT_ROOM_URL = "https://h5.example/#/package-my/pages/searchResRoom/searchResRoom"

/**
 * Publish or edit an image post: images (picked on the image picker, uploaded at once, reordered by
 * long-press drag, one chosen as cover, failed ones retried), title, content, topics, location,
 * room, visibility and the mall link. Picker results arrive as the parameters.
 */
@Composable
fun PublishPostScreen(
    onNavigateBack: () -> Unit,
    onNavigateToLocationPicker: () -> Unit,
    onNavigateToImagePicker: () -> Unit,
    onNavigateToTopicPicker: (List<SelectedTopic>) -> Unit,
    selectedLocation: LocationData?,
    selectedImageUris: List<String>?,
    selectedTopics: List<SelectedTopic>?,
    topicId: String?,
    topicName: String?,
    editNote: FollowUserNote?,
    viewModel: PublishPostViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle stops collecting while the screen's lifecycle is below STARTED
    // and picks up the latest state when it resumes.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current

    // Keyed on Unit, so the effect stream is collected once for as long as the screen is composed.
    // Each effect goes to UploadStateCollector, which gets onNavigateBack as its success callback.
    LaunchedEffect(Unit) {
        viewModel.uiEffect.collect(UploadStateCollector(context, onSuccess = onNavigateBack))
    }
    // Runs on first composition and again only when a different editNote is passed; a null note
    // sends nothing.
    LaunchedEffect(editNote) {
        if (editNote != null) viewModel.onEvent(PublishAction.LoadEditNote(editNote))
    }
    // Keyed on topicName only. topicId is parsed with toIntOrNull, so "12" gives 12, while "abc"
    // or null gives a null id but still applies the name.
    LaunchedEffect(topicName) {
        if (topicName != null) viewModel.applyInitialTopic(topicId?.toIntOrNull(), topicName)
    }
    // LaunchedEffect keys compare by equality, so recomposing with the same list does not add its
    // images twice. An empty or null list sends nothing.
    LaunchedEffect(selectedImageUris) {
        if (!selectedImageUris.isNullOrEmpty()) viewModel.onEvent(PublishAction.AddImages(selectedImageUris))
    }
    LaunchedEffect(selectedLocation) {
        selectedLocation?.let {
            // Coordinates are passed as strings; a latitude of 31.23 becomes "31.23".
            viewModel.onEvent(
                PublishAction.UpdateLocation(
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
    // Unlike images, an empty list is still sent here. Only null means no picker result, so coming
    // back from the topic picker with nothing chosen still reaches the view model.
    LaunchedEffect(selectedTopics) {
        if (selectedTopics != null) viewModel.onEvent(PublishAction.SetTopics(selectedTopics))
    }

    // The room is taken only on RESULT_OK with non-blank JSON. Otherwise the result is ignored and
    // the current room stays.
    val roomLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val json = result.data?.getStringExtra(WebViewActivity.RESULT_SELECTED_ROOM)
        if (result.resultCode == Activity.RESULT_OK && !json.isNullOrBlank()) {
            // A JSON parse failure is caught by runCatching and gives null, so a bad payload
            // leaves the room unchanged instead of crashing.
            val room = runCatching { Gson().fromJson(json, SelectedRoom::class.java) }.getOrNull()
            if (room != null) viewModel.onEvent(PublishAction.UpdateRoom(room))
        }
    }

    // The add tile only raises this flag; the picker is opened here.
    val showPicker = remember { mutableStateOf(false) }
    // The flag is reset before navigating, so the next tap flips it from false to true again and
    // re-runs this effect. If it stayed true, a second tap would not change the key and the picker
    // would not reopen.
    LaunchedEffect(showPicker.value) {
        if (showPicker.value) {
            showPicker.value = false
            onNavigateToImagePicker()
        }
    }
    // These two states are shared with ImageRow: a thumbnail tap sets the starting page and shows
    // the full-screen preview below.
    val previewIndex = remember { mutableStateOf(0) }
    val previewVisible = remember { mutableStateOf(false) }

    Column(modifier = Modifier.fillMaxSize().background(Color.White).statusBarsPadding()) {
        Row(
            modifier = Modifier.fillMaxWidth().height(48.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onNavigateBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
            }
            // The heading switches to edit mode whenever the state has an editingNoteId, such as
            // after LoadEditNote.
            Text(
                text = if (state.editingNoteId != null) "编辑图文" else "发布图文",
                fontSize = 17.sp,
                color = Color.Black,
            )
        }

        // weight(1f) gives the scrolling form the space between the header and the publish button,
        // so the button stays pinned at the bottom.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp),
        ) {
            ImageRow(
                images = state.images,
                coverIndex = state.coverIndex,
                showPicker = showPicker,
                previewIndex = previewIndex,
                previewVisible = previewVisible,
                onMove = { from, to -> viewModel.onEvent(PublishAction.ReorderImages(from, to)) },
                onRemove = { viewModel.onEvent(PublishAction.RemoveImage(it)) },
                onRetry = { viewModel.onEvent(PublishAction.RetryUpload(it)) },
                onSetCover = { viewModel.onEvent(PublishAction.SetCoverIndex(it)) },
            )
            // The bulk-retry line appears only when some upload has failed; failedCount 2 reads
            // "2张图片上传失败，全部重试".
            if (state.failedCount > 0) {
                Text(
                    text = "${state.failedCount}张图片上传失败，全部重试",
                    color = Color(0xFFFF2442),
                    fontSize = 13.sp,
                    modifier = Modifier
                        .padding(vertical = 4.dp)
                        .clickable { viewModel.onEvent(PublishAction.RetryAllFailed) },
                )
            }

            PlainField(
                value = state.title,
                hint = "填写标题",
                onValueChange = { viewModel.onEvent(PublishAction.UpdateTitle(it)) },
                fontSize = 17,
            )
            HorizontalDivider(thickness = 0.5.dp, color = Color(0xFFEEEEEE))
            PlainField(
                value = state.content,
                hint = "添加正文",
                onValueChange = { viewModel.onEvent(PublishAction.UpdateContent(it)) },
                fontSize = 15,
                minHeight = 120,
            )

            // Adding a custom topic sends AddCustomTopic with the typed text first, then clears
            // the pending input. Clearing second keeps the text from being lost before it is
            // added.
            TopicSection(
                selected = state.selectedTopics,
                recommended = state.recommendedTopics,
                pendingInput = state.pendingTopicInput,
                onToggle = { viewModel.onEvent(PublishAction.ToggleTopic(it)) },
                onPendingChange = { viewModel.onEvent(PublishAction.PendingTopicInputChanged(it)) },
                onAddCustom = {
                    viewModel.onEvent(PublishAction.AddCustomTopic(it))
                    viewModel.onEvent(PublishAction.PendingTopicInputChanged(""))
                },
                onMore = { onNavigateToTopicPicker(state.selectedTopics) },
            )

            HorizontalDivider(thickness = 0.5.dp, color = Color(0xFFEEEEEE))
            // A blank location name becomes null, so SettingRow falls back to its grey label.
            SettingRow(
                label = "添加地点",
                value = state.locationName.ifBlank { null },
                onClick = onNavigateToLocationPicker,
            )
            // onClear is given only while a room is selected, which swaps the ">" for a "×" that
            // sends ClearRoom. A room with a blank title still shows the label, but with the "×".
            SettingRow(
                label = "关联房源",
                value = state.selectedRoom?.title?.ifBlank { null },
                onClick = { roomLauncher.launch(WebViewActivity.createIntent(context, "选择房源", SELECT_ROOM_URL)) },
                onClear = if (state.selectedRoom != null) ({ viewModel.onEvent(PublishAction.ClearRoom) }) else null,
            )
            // Switches send toggle actions rather than the new value; the view model flips its own
            // flag.
            SwitchRow("仅自己可见", state.isSelfVisible) { viewModel.onEvent(PublishAction.ToggleSelfVisible) }
            SwitchRow("关联商城首页", state.linkToMallHome) { viewModel.onEvent(PublishAction.ToggleLinkToMallHome) }
        }

        // The view model decides whether a post may go out and says why not.
        Button(
            onClick = { viewModel.onEvent(PublishAction.PublishClicked) },
            enabled = !state.isPublishing,
            modifier = Modifier.fillMaxWidth().padding(16.dp).height(48.dp),
            shape = RoundedCornerShape(24.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFF2442)),
            content = publishLabelLambda,
        )
    }

    // Drawn after the main column, so the dim layer and spinner cover the whole screen while
    // publishing; the button is also disabled then.
    if (state.isPublishing) {
        Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.3f)), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = Color.White)
        }
    }

    // The non-empty check keeps the coerceIn range valid, since an empty list has lastIndex -1 and
    // coerceIn(0, -1) throws. A stale previewIndex of 5 with 3 images opens page 2.
    if (previewVisible.value && state.images.isNotEmpty()) {
        Dialog(
            onDismissRequest = { previewVisible.value = false },
            properties = DialogProperties(usePlatformDefaultWidth = false),
        ) {
            // pageCount is a lambda, so the pager reads the current image count each time.
            val pagerState = rememberPagerState(
                initialPage = previewIndex.value.coerceIn(0, state.images.lastIndex),
                pageCount = { state.images.size },
            )
            // A tap anywhere on the black backdrop closes the preview.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black)
                    .clickable { previewVisible.value = false },
            ) {
                HorizontalPager(
                    state = pagerState,
                    modifier = Modifier.fillMaxSize(),
                    pageContent = ImagePageContent(state.images),
                )
            }
        }
    }
}

/**
 * Draws the horizontal image strip. Each tile has its upload-status overlay, a remove button and a
 * cover label, and an add tile follows while there is room.
 */
@Composable
private fun ImageRow(
    images: List<ImageItem>,
    coverIndex: Int,
    showPicker: androidx.compose.runtime.MutableState<Boolean>,
    previewIndex: androidx.compose.runtime.MutableState<Int>,
    previewVisible: androidx.compose.runtime.MutableState<Boolean>,
    onMove: (Int, Int) -> Unit,
    onRemove: (Int) -> Unit,
    onRetry: (Int) -> Unit,
    onSetCover: (Int) -> Unit,
) {
    // dragIndex -1 means no tile is being dragged; offsetState holds the dragged tile's current
    // offset in pixels.
    val dragIndex = remember { mutableStateOf(-1) }
    val offsetState = remember { mutableStateOf(0f) }
    // 108dp is the 100dp tile plus the 8dp spacing, converted to pixels as the distance from one
    // tile to the next for the drag gesture.
    val itemSpan = with(LocalDensity.current) { 108.dp.toPx() }
    LazyRow(
        modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        items(count = images.size, contentType = ItemKeyProvider(images)) { index ->
            val item = images[index]
            // Only the tile being dragged gets the drag offset; the others stay in place.
            val dragging = dragIndex.value == index
            // pointerInput is keyed on images and index, so the gesture handler restarts whenever
            // the list or the tile's position changes.
            Box(
                modifier = Modifier
                    .offset(DragOffsetProvider(dragging, offsetState))
                    .size(100.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(Color(0xFFF5F5F5))
                    .pointerInput(images, index, dragGestureInput(index, dragIndex, offsetState, itemSpan, images, onMove))
                    .clickable(onClick = OpenPreviewAction(index, previewIndex, previewVisible)),
            ) {
                AsyncImage(
                    model = Uri.parse(item.uri),
                    contentDescription = "图片${index + 1}",
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize(),
                )
                when (item.status) {
                    // Pending and uploading tiles both show a centred progress ring fed from the
                    // item.
                    UploadStatus.UPLOADING, UploadStatus.PENDING -> CircularProgressIndicator(
                        progress = ProgressProvider(item),
                        modifier = Modifier.align(Alignment.Center).size(28.dp),
                        color = Color.White,
                    )
                    // A failed tile shows a retry button that passes its index to onRetry.
                    UploadStatus.FAILED -> Text(
                        text = "重试",
                        color = Color.White,
                        fontSize = 12.sp,
                        modifier = Modifier
                            .align(Alignment.Center)
                            .background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(4.dp))
                            .clickable(onClick = IndexCallback(onRetry, index))
                            .padding(horizontal = 8.dp, vertical = 4.dp),
                    )
                    // Uploaded tiles get no status overlay.
                    UploadStatus.UPLOADED -> Unit
                }
                // The remove button sits in the top-right corner and passes the tile's index to
                // onRemove.
                Text(
                    text = "×",
                    color = Color.White,
                    fontSize = 14.sp,
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .background(Color.Black.copy(alpha = 0.5f), RoundedCornerShape(bottomStart = 8.dp))
                        .clickable(onClick = InvokeWithIndex(onRemove, index))
                        .padding(horizontal = 6.dp),
                )
                // The tile at coverIndex reads "封面" on red; every other tile offers "设为封面", and a
                // tap passes its index to onSetCover.
                Text(
                    text = if (index == coverIndex) "封面" else "设为封面",
                    color = Color.White,
                    fontSize = 11.sp,
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .fillMaxWidth()
                        .background(
                            if (index == coverIndex) Color(0xCCFF2442) else Color.Black.copy(alpha = 0.4f)
                        )
                        .clickable(onClick = IndexedAction(onSetCover, index))
                        .padding(vertical = 2.dp, horizontal = 4.dp),
                )
            }
        }
        // The add tile shows only while there are fewer than 9 images, so at 9 the strip accepts
        // no more.
        if (images.size < 9) {
            item(content = AddImageItem(showPicker))
        }
    }
}

/**
 * The box height is minHeight when given, otherwise the font size plus 8: the title at 17 gets
 * 25dp, and the content with minHeight 120 gets 120dp.
 */
@Composable
private fun PlainField(
    value: String,
    hint: String,
    onValueChange: (String) -> Unit,
    fontSize: Int,
    minHeight: Int = 0,
) {
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        textStyle = TextStyle(color = Color.Black, fontSize = fontSize.sp),
        modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
        decorationBox = { inner ->
            Box(modifier = Modifier.fillMaxWidth().height(if (minHeight > 0) minHeight.dp else (fontSize + 8).dp)) {
                // The hint is drawn beneath the editable text only while the value is empty.
                if (value.isEmpty()) Text(hint, color = Color.LightGray, fontSize = fontSize.sp)
                inner()
            }
        },
    )
}

/**
 * Draws the topic header, a free-text field for a new topic, the selected chips, and the
 * recommended chips not already chosen.
 */
@Composable
internal fun TopicSection(
    selected: List<SelectedTopic>,
    recommended: List<SelectedTopic>,
    pendingInput: String,
    onToggle: (SelectedTopic) -> Unit,
    onPendingChange: (String) -> Unit,
    onAddCustom: (String) -> Unit,
    onMore: () -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("# 话题", fontSize = 15.sp, color = Color.Black, modifier = Modifier.weight(1f))
            Text(
                text = "更多话题",
                fontSize = 13.sp,
                color = Color.Gray,
                modifier = Modifier.clickable(onClick = onMore).padding(4.dp),
            )
        }
        // The Done key hands the current pendingInput to onAddCustom. The field does not clear
        // itself; the caller does that.
        BasicTextField(
            value = pendingInput,
            onValueChange = onPendingChange,
            singleLine = true,
            textStyle = TextStyle(color = Color.Black, fontSize = 14.sp),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { onAddCustom(pendingInput) }),
            modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
            decorationBox = { inner ->
                Box {
                    if (pendingInput.isEmpty()) Text("输入话题", color = Color.LightGray, fontSize = 14.sp)
                    inner()
                }
            },
        )
        TopicChips(selected, selected = true, onToggle = onToggle)
        // Recommended topics are matched to selected ones by name. A recommended "travel" that is
        // already selected appears once, as a selected chip.
        TopicChips(recommended.filter { r -> selected.none { it.name == r.name } }, selected = false, onToggle = onToggle)
    }
}

@Composable
private fun TopicChips(topics: List<SelectedTopic>, selected: Boolean, onToggle: (SelectedTopic) -> Unit) {
    // An empty list draws nothing, so no blank padded row is left behind.
    if (topics.isEmpty()) return
    Row(
        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Selected and recommended chips share one callback; the view model decides whether a tap
        // adds or removes the topic.
        topics.forEach { topic ->
            Text(
                text = if (selected) "#${topic.name} ×" else "#${topic.name}",
                fontSize = 13.sp,
                color = if (selected) Color(0xFFFF2442) else Color(0xFF666666),
                modifier = Modifier
                    .clip(RoundedCornerShape(12.dp))
                    .background(if (selected) Color(0x1AFF2442) else Color(0xFFF5F5F5))
                    .clickable { onToggle(topic) }
                    .padding(horizontal = 10.dp, vertical = 4.dp),
            )
        }
    }
}

/**
 * With a null value, the row shows the label in grey; with a value, it shows the value in black.
 */
@Composable
internal fun SettingRow(label: String, value: String?, onClick: () -> Unit, onClear: (() -> Unit)? = null) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text = value ?: label, fontSize = 15.sp, color = if (value != null) Color.Black else Color.Gray, modifier = Modifier.weight(1f))
        // The "×" has its own click handler, separate from the row's onClick that opens the
        // picker.
        if (onClear != null) {
            Text("×", fontSize = 16.sp, color = Color.Gray, modifier = Modifier.clickable(onClick = onClear).padding(horizontal = 8.dp))
        } else {
            Text(">", fontSize = 15.sp, color = Color.Gray)
        }
    }
}

@Composable
internal fun SwitchRow(label: String, checked: Boolean, onToggle: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, fontSize = 15.sp, color = Color.Black, modifier = Modifier.weight(1f))
        // The switch ignores the value it reports and calls onToggle, so the checked state comes
        // back only through the view model's state.
        Switch(checked = checked, onCheckedChange = { onToggle() })
    }
}
