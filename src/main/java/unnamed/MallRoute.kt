/*
 * Shows the mall page from two MallViewModel flows, isLoading and imageList, and the when block
 * below picks one of three bodies from them: a spinner, an empty notice, or a vertical feed of
 * images. Each image is a tap target that passes its path to the view model's mini program helper
 * and shows a toast when that call returns false.
 */
package unnamed

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import com.renlavo.xer.feature.mall.MallViewModel

/**
 * The MALL route (the home drawer's "shop").
 */
@Composable
fun MallRoute() {
    // Uses MallScreen's default view model, so hiltViewModel resolves it from the current
    // ViewModelStoreOwner, which is the back stack entry when this is shown in a nav graph.
    MallScreen()
}

/**
 * 商城：the configured images (type 1, largest sort first); a tap opens the shop's WeChat mini
 * program at the image's path.
 */
@Composable
fun MallScreen(viewModel: MallViewModel = hiltViewModel()) {
    val context = LocalContext.current
    // Lifecycle-aware collection stops while the screen is below STARTED and picks up the latest
    // values when it returns.
    val images by viewModel.imageList.collectAsStateWithLifecycle()
    val isLoading by viewModel.isLoading.collectAsStateWithLifecycle()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .statusBarsPadding()
    ) {
        Text(
            text = "商城",
            color = Color(0xFF333333),
            fontSize = 18.sp,
            fontWeight = FontWeight.Medium,
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(vertical = 12.dp)
        )
        // The order of the branches matters. The spinner appears only while loading with nothing
        // to show, so a reload that starts once images exist keeps the list on screen. An empty
        // list when not loading shows the 暂无商品 notice.
        when {
            isLoading && images.isEmpty() -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = Color(0xFFFA2C56))
            }
            images.isEmpty() -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(text = "暂无商品", color = Color.Gray, fontSize = 14.sp)
            }
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Items have no key, so rows are matched by position. Each image fills the width
                // and keeps its own aspect ratio (FillWidth), so rows can differ in height.
                items(images) { item ->
                    AsyncImage(
                        model = item.imageUrl,
                        contentDescription = item.remarks,
                        contentScale = ContentScale.FillWidth,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(8.dp))
                            .clickable {
                                // False when WeChat is missing or refused the request.
                                if (!viewModel.weChatMiniProgramHelper.launchMiniProgram(item.path)) {
                                    // Uses the context captured once at the top of MallScreen,
                                    // because LocalContext cannot be read inside a click callback.
                                    Toast.makeText(context, "请先安装微信", Toast.LENGTH_SHORT).show()
                                }
                            }
                    )
                }
            }
        }
    }
}
