/*
 * Renders a screen for publishing a topic, where the user picks a cover image, types a name, an
 * intro and tags, and then taps publish. The screen keeps no state of its own: it reads everything
 * from the view model's uiState and sends every input back as a PublishTopicEvent through onEvent.
 * The fields only change once the view model updates that state. One-off effects from uiEffect are
 * collected once for as long as the screen is composed and are passed to UiEffectHandler together
 * with the context and the back callback. Loading shows in one of two places, depending on whether
 * coverUrl is set.
 */
package com.renlavo.xer.feature.publish.topic

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

/**
 * The photo picker returns a null Uri when the user closes it without choosing anything, so in
 * that case no event is sent and the current cover stays.
 */
private fun onImagePicked(model: PublishTopicViewModel, uri: Uri?) {
    if (uri != null) {
        // The Uri travels as a string and is parsed back into a Uri when the cover is drawn from
        // state.localUri.
        model.onEvent(PublishTopicEvent.UploadCover(uri.toString()))
    }
}

@Composable
fun PublishTopicScreen(
    onBackClick: () -> Unit = {},
    viewModel: PublishTopicViewModel = hiltViewModel()
) {
    // Collection pauses while the lifecycle is below STARTED, and each new state emitted while
    // collecting recomposes the screen.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // The launcher is remembered across recompositions, and its result is always routed through
    // onImagePicked.
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia(),
        { uri -> onImagePicked(viewModel, uri) }
    )
    // Keying on Unit starts this collector once, so recomposition does not restart it. It is
    // cancelled when the screen leaves composition.
    androidx.compose.runtime.LaunchedEffect(Unit) {
        viewModel.uiEffect.collect(UiEffectHandler(context, onBackClick))
    }
    // Publishing needs canPublish to be true and no load in progress. For example, canPublish true
    // with isLoading true leaves the button disabled, so repeated taps cannot send a second
    // Publish event while the first is still running.
    androidx.compose.material3.Scaffold(
        topBar = { PublishTopicTopBar(onBackClick) },
        bottomBar = {
            PublishButton(
                enabled = state.canPublish && !state.isLoading,
                onClick = { viewModel.onEvent(PublishTopicEvent.Publish) }
            )
        },
        containerColor = androidx.compose.ui.graphics.Color.White
    ) { innerPadding ->
        Column(
            modifier = androidx.compose.ui.Modifier
                .padding(innerPadding)
                .fillMaxSize()
                .padding(16.dp),
            verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // At an aspect ratio of 1.6, a cover that is 320dp wide is 200dp tall. Tapping
            // anywhere on it opens the system picker, limited to images.
            Box(
                modifier = androidx.compose.ui.Modifier
                    .fillMaxWidth()
                    .aspectRatio(1.6f)
                    .clip(RoundedCornerShape(8.dp))
                    .background(androidx.compose.ui.graphics.Color(0xFFF5F6F8))
                    .clickable {
                        launcher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                    },
                contentAlignment = Alignment.Center
            ) {
                // The value is copied into a local val because state is a delegated property, and
                // a local val is what lets the null check below smart-cast it to String.
                val localUri = state.localUri
                if (localUri != null) {
                    coil.compose.AsyncImage(
                        model = coil.request.ImageRequest.Builder(context)
                            .data(android.net.Uri.parse(localUri))
                            .crossfade(true)
                            .build(),
                        contentDescription = "Topic Cover",
                        modifier = androidx.compose.ui.Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                    // This small dimmed badge sits in the bottom-end corner over the image and
                    // appears only when a local image exists.
                    Box(
                        modifier = androidx.compose.ui.Modifier
                            .align(Alignment.BottomEnd)
                            .padding(8.dp)
                            .background(
                                androidx.compose.ui.graphics.Color.Black.copy(alpha = 0.5f),
                                RoundedCornerShape(4.dp)
                            )
                            .padding(horizontal = 6.dp, vertical = 4.dp)
                    ) {
                        Text(
                            text = "更换图片",
                            color = androidx.compose.ui.graphics.Color.White,
                            fontSize = 12.sp
                        )
                    }
                } else {
                    androidx.compose.material3.Icon(
                        imageVector = androidx.compose.material.icons.Icons.Filled.PhotoCamera,
                        contentDescription = null,
                        tint = androidx.compose.ui.graphics.Color.Gray,
                        modifier = androidx.compose.ui.Modifier.size(48.dp)
                    )
                }
                // This spinner covers only the cover area. It needs a local image, a load in
                // progress and no coverUrl yet. Once coverUrl is set, the full-screen overlay
                // below takes over instead, because the two conditions differ only in whether
                // coverUrl is null.
                if (state.isLoading && state.coverUrl == null && state.localUri != null) {
                    androidx.compose.material3.CircularProgressIndicator(
                        color = androidx.compose.ui.graphics.Color.White
                    )
                }
            }
            Spacer(modifier = androidx.compose.ui.Modifier.height(24.dp))
            // The decoration box only draws the inner text field, so the field has no placeholder,
            // border or label. The dividers below are the only visual separators.
            BasicTextField(
                value = state.name,
                onValueChange = { v -> viewModel.onEvent(PublishTopicEvent.NameChanged(v)) },
                modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
                textStyle = androidx.compose.ui.text.TextStyle(
                    color = androidx.compose.ui.graphics.Color.Black,
                    fontSize = 16.sp
                ),
                decorationBox = { innerTextField ->
                    innerTextField()
                }
            )
            Spacer(modifier = androidx.compose.ui.Modifier.height(12.dp))
            HorizontalDivider(
                thickness = 0.5.dp,
                color = androidx.compose.ui.graphics.Color.LightGray.copy(alpha = 0.5f)
            )
            Spacer(modifier = androidx.compose.ui.Modifier.height(12.dp))
            BasicTextField(
                value = state.intro,
                onValueChange = { v -> viewModel.onEvent(PublishTopicEvent.IntroChanged(v)) },
                modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
                textStyle = androidx.compose.ui.text.TextStyle(
                    color = androidx.compose.ui.graphics.Color.Black,
                    fontSize = 16.sp
                ),
                decorationBox = { innerTextField ->
                    innerTextField()
                }
            )
            Spacer(modifier = androidx.compose.ui.Modifier.height(12.dp))
            HorizontalDivider(
                thickness = 0.5.dp,
                color = androidx.compose.ui.graphics.Color.LightGray.copy(alpha = 0.5f)
            )
            Spacer(modifier = androidx.compose.ui.Modifier.height(12.dp))
            // Any edit that would make the tags longer than 50 characters is dropped whole rather
            // than cut short. For example, pasting into 45 characters to reach 52 sends no event,
            // and the field keeps its 45 characters.
            BasicTextField(
                value = state.tags,
                onValueChange = { v ->
                    if (v.length <= 50) {
                        viewModel.onEvent(PublishTopicEvent.TagsChanged(v))
                    }
                },
                modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
                textStyle = androidx.compose.ui.text.TextStyle(
                    color = androidx.compose.ui.graphics.Color.Black,
                    fontSize = 16.sp
                ),
                decorationBox = { innerTextField ->
                    innerTextField()
                }
            )
        }
    }
    // Full-screen loading overlay drawn above the Scaffold
    if (state.isLoading && state.coverUrl != null) {
        // The overlay fills the whole screen with a translucent black layer and a centred spinner.
        // It is shown only when isLoading is true and coverUrl is non-null.
        Box(
            modifier = androidx.compose.ui.Modifier
                .fillMaxSize()
                .background(androidx.compose.ui.graphics.Color.Black.copy(alpha = 0.3f)),
            contentAlignment = Alignment.Center
        ) {
            androidx.compose.material3.CircularProgressIndicator(
                color = androidx.compose.ui.graphics.Color.White
            )
        }
    }
}

@Composable
fun PublishTopicTopBar(onBackClick: () -> Unit) {
    // Applying statusBarsPadding before height places the 48dp bar below the status bar inset
    // rather than inside it.
    Box(
        modifier = androidx.compose.ui.Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .height(48.dp),
        contentAlignment = Alignment.Center
    ) {
        // The back button is aligned to the start on its own, so the title below stays centred
        // across the full width whatever the button's size.
        androidx.compose.material3.IconButton(
            onClick = onBackClick,
            modifier = androidx.compose.ui.Modifier.align(Alignment.CenterStart)
        ) {
            androidx.compose.material3.Icon(
                imageVector = androidx.compose.material.icons.Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = null
            )
        }
        Text(
            text = "发布话题",
            color = androidx.compose.ui.graphics.Color.Black,
            fontSize = 17.sp,
            fontWeight = androidx.compose.ui.text.font.FontWeight.Medium
        )
    }
}

@Composable
fun PublishButton(
    enabled: Boolean,
    onClick: () -> Unit,
) {
    // Because padding comes before height, the button itself is 48dp tall inside a 16dp margin, so
    // the bottom bar takes 80dp in all. When enabled is false, it shows the grey disabled
    // container colour instead of the red one.
    androidx.compose.material3.Button(
        onClick = onClick,
        modifier = androidx.compose.ui.Modifier
            .fillMaxWidth()
            .padding(16.dp)
            .height(48.dp),
        enabled = enabled,
        shape = RoundedCornerShape(8.dp),
        colors = androidx.compose.material3.ButtonDefaults.buttonColors(
            containerColor = androidx.compose.ui.graphics.Color(0xFFFF2442),
            disabledContainerColor = androidx.compose.ui.graphics.Color(0xFFE0E0E0)
        )
    ) {
        Text(
            text = "确定发布",
            color = androidx.compose.ui.graphics.Color.White,
            fontSize = 16.sp
        )
    }
}
