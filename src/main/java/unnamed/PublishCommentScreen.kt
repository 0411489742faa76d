/*
 * Lays out the comment editor without holding state of its own: every value is read from
 * PublishCommentViewModel's uiState, and every action goes back to it. A system multiple-content
 * picker hands the picked URIs to the view model. Two effects turn one-shot fields of the state
 * into side effects: a toast that is cleared once shown, and onSuccess once isSuccess becomes
 * true. While a publish runs, the publish button is disabled and a progress bar appears. The image
 * grid shows a thumbnail with a remove badge for each picked image, followed by an add tile while
 * there is still room.
 */
package unnamed

import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.renlavo.xer.feature.starzone.PublishCommentViewModel

/**
 * Shown as the denominator of the counter. Once the number of images reaches it, the add tile is
 * hidden, which is the only place this screen enforces the limit.
 */
private const val MAX_COMMENT_IMAGES = 9

/**
 * Write a comment on note [noteId]: text and up to nine images, then publish; [onSuccess] runs
 * once the comment is published (the caller refreshes its comments and goes back).
 */
@Composable
fun PublishCommentScreen(
    noteId: Int,
    onBack: () -> Unit,
    onSuccess: () -> Unit,
    viewModel: PublishCommentViewModel = hiltViewModel(),
) {
    // Each new state emitted by the view model recomposes the screen with the latest values.
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // GetMultipleContents returns an empty list when the user backs out of the picker. That case
    // is skipped, so addImages only ever sees a real pick.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        if (uris.isNotEmpty()) viewModel.addImages(uris)
    }

    // The effect restarts whenever the message changes. Clearing it to null after showing it means
    // the same text shown again later is a new change and relaunches the effect. If it were left
    // set, an equal message would not show a second toast.
    LaunchedEffect(state.toastMessage) {
        state.toastMessage?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            viewModel.clearToastMessage()
        }
    }
    // Runs on first composition and on every change of isSuccess, but calls onSuccess only while
    // it is true.
    LaunchedEffect(state.isSuccess) {
        if (state.isSuccess) onSuccess()
    }

    Column(modifier = Modifier.fillMaxSize().background(Color.White).statusBarsPadding()) {
        Row(modifier = Modifier.fillMaxWidth().padding(end = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") }
            Text("写评论", modifier = Modifier.weight(1f), fontSize = 17.sp, fontWeight = FontWeight.Medium)
            // Disabled while isSubmitting is true, so a second tap cannot start another publish
            // during one that is running. The label switches to "publishing" for the same period.
            Button(onClick = { viewModel.publishComment() }, enabled = !state.isSubmitting) {
                Text(if (state.isSubmitting) "发布中…" else "发布")
            }
        }
        if (state.isSubmitting) {
            // The bar is only in the layout while submitting. progress is passed as a lambda, so
            // each draw reads the current state.progress value, a fraction from 0 to 1.
            LinearProgressIndicator(progress = { state.progress }, modifier = Modifier.fillMaxWidth())
        }
        OutlinedTextField(
            value = state.content,
            onValueChange = viewModel::updateContent,
            modifier = Modifier.fillMaxWidth().height(160.dp).padding(16.dp),
            placeholder = { Text("分享你的看法…") },
        )
        // For example, with three images picked the counter reads "3/9".
        Text(
            "${state.images.size}/$MAX_COMMENT_IMAGES",
            modifier = Modifier.padding(horizontal = 16.dp),
            fontSize = 12.sp, color = Color.Gray,
        )
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = Modifier.padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Items are laid out by position with no keys. Removal goes through the captured uri
            // rather than the index, so the tapped thumbnail is the one that is removed.
            items(state.images.size) { index ->
                val uri = state.images[index]
                Box(modifier = Modifier.aspectRatio(1f).clip(RoundedCornerShape(6.dp))) {
                    // Coil loads the content URI directly. Crop fills the square cell and cuts off
                    // whatever sticks out.
                    AsyncImage(model = uri, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                    Icon(
                        Icons.Filled.Close, contentDescription = "移除图片", tint = Color.White,
                        modifier = Modifier.align(Alignment.TopEnd).size(20.dp).background(Color(0x88000000))
                            .clickable { viewModel.removeImage(uri) },
                    )
                }
            }
            // With 8 images the grid has 8 thumbnails plus the add tile, which fills three full
            // rows of three. At 9 images the tile is gone.
            if (state.images.size < MAX_COMMENT_IMAGES) {
                item {
                    Box(
                        modifier = Modifier.aspectRatio(1f).clip(RoundedCornerShape(6.dp)).background(Color(0xFFF2F2F2))
                            .clickable { picker.launch("image/*") },
                        contentAlignment = Alignment.Center,
                    ) { Icon(Icons.Filled.Add, contentDescription = "添加图片", tint = Color.Gray) }
                }
            }
        }
    }
}
