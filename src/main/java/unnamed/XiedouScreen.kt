/*
 * Draws the wallet page as one scrolling LazyColumn: a gradient header with the balance and the
 * two wallet buttons, a section title, then either a placeholder or one row per recommended house.
 * The balance, the house list and the loading flag come from three of the view model's state
 * flows, so any new emission redraws the page. A collect tap passes the house's current collected
 * state to the view model, and any message it reports back is shown as a toast. WalletButton and
 * XiedouHouseRow are private helpers used only by this screen.
 */
package unnamed

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import coil.compose.AsyncImage
import com.renlavo.xer.data.model.XiedouHouse
import com.renlavo.xer.feature.xiedou.XiedouViewModel

/**
 * The Xiedou (beans) wallet: the balance (XiedouViewModel.xiedouInfo, from queryXiedouInfoById),
 * links to the description, recharge and transaction pages, and the recommended houses with
 * collect / un-collect. The data reloads each time the page resumes (after a recharge, say).
 */
@Composable
fun XiedouScreen(
    onBackClick: () -> Unit,
    onDescriptionClick: () -> Unit,
    onRechargeClick: () -> Unit,
    onTransactionClick: () -> Unit,
    viewModel: XiedouViewModel = hiltViewModel(),
) {
    // The header gradient is drawn behind the status bar, because statusBarsPadding pads only its
    // content, so light bar icons are asked for over it.
    SystemBars(lightIcons = true)
    val context = LocalContext.current
    // xiedouUser is null until the first load arrives, and the header then shows 0 for every
    // count.
    val xiedouUser by viewModel.xiedouInfo.collectAsState()
    val houseList by viewModel.houseList.collectAsState()
    val isLoadingHouses by viewModel.isLoadingHouses.collectAsState()

    // ON_RESUME also fires when the page is first shown, so this one call does the first load as
    // well as every reload after returning from another page.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { viewModel.refresh() }

    // The header is a list item rather than a fixed bar, so it scrolls away together with the
    // houses.
    LazyColumn(modifier = Modifier.fillMaxSize().background(Color(0xFFF7F7F7))) {
        item {
            // The background comes before statusBarsPadding so the gradient fills the status-bar
            // area, while the padding pushes the text below it.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Brush.verticalGradient(listOf(Color(0xFFFF5272), Color(0xFFFA385C))))
                    .statusBarsPadding()
                    .padding(bottom = 20.dp)
            ) {
                Box(modifier = Modifier.fillMaxWidth().height(56.dp)) {
                    IconButton(onClick = onBackClick, modifier = Modifier.align(Alignment.CenterStart)) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", tint = Color.White)
                    }
                    Text(
                        text = "我的槭豆",
                        modifier = Modifier.align(Alignment.Center),
                        color = Color.White,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // The end padding comes before clickable, so the 16dp gap to the edge is not
                    // part of the tap area.
                    Text(
                        text = "说明",
                        modifier = Modifier.align(Alignment.CenterEnd).padding(end = 16.dp).clickable { onDescriptionClick() },
                        color = Color.White,
                        fontSize = 14.sp
                    )
                }
                Text(text = "可用槭豆", color = Color.White.copy(alpha = 0.8f), fontSize = 13.sp, modifier = Modifier.padding(start = 24.dp, top = 8.dp))
                // The balance is a Long, so a missing value becomes 0L and prints as "0".
                Text(
                    text = (xiedouUser?.availableXiedou ?: 0L).toString(),
                    color = Color.White,
                    fontSize = 36.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(start = 24.dp, top = 4.dp)
                )
                Row(modifier = Modifier.padding(start = 24.dp, top = 6.dp)) {
                    Text(text = "累计 ${xiedouUser?.totalXiedou ?: 0L}", color = Color.White.copy(alpha = 0.8f), fontSize = 12.sp)
                    Spacer(modifier = Modifier.width(16.dp))
                    Text(text = "已用 ${xiedouUser?.consumptionXiedou ?: 0L}", color = Color.White.copy(alpha = 0.8f), fontSize = 12.sp)
                }
                // Each button has weight 1f, so the two split the row's width equally after the
                // 12dp gap.
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    WalletButton(text = "充槭豆", modifier = Modifier.weight(1f), onClick = onRechargeClick)
                    WalletButton(text = "交易明细", modifier = Modifier.weight(1f), onClick = onTransactionClick)
                }
            }
        }
        item {
            Text(
                text = "推荐房源",
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                color = Color(0xFF1A1A1A),
                modifier = Modifier.padding(16.dp)
            )
        }
        // The spinner shows only while the list is still empty; during a reload the old rows stay
        // on screen with no spinner. When nothing is loading and the list is empty, the
        // placeholder text shows instead.
        if (isLoadingHouses && houseList.isEmpty()) {
            item {
                Box(modifier = Modifier.fillMaxWidth().height(80.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = Color(0xFFFF5272))
                }
            }
        } else if (houseList.isEmpty()) {
            item {
                Box(modifier = Modifier.fillMaxWidth().height(80.dp), contentAlignment = Alignment.Center) {
                    Text(text = "暂无推荐房源", color = Color(0xFF999999), fontSize = 13.sp)
                }
            }
        }
        // Keys let rows keep their state when the list reloads; a house with no id uses its
        // hashCode. Compose throws if two items in one list share a key.
        items(houseList, key = { it.house_id ?: it.hashCode() }) { house ->
            XiedouHouseRow(house = house) {
                // A house without an id cannot be collected, so the tap does nothing.
                val houseId = house.house_id ?: return@XiedouHouseRow
                // The second argument is whether the house is collected now, so the same tap
                // either adds or removes it. The label changes only after houseList emits a new
                // collectId. A null message shows no toast.
                viewModel.toggleHouseCollect(houseId, house.collectId != null) { _, message ->
                    if (message != null) Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}

@Composable
private fun WalletButton(text: String, modifier: Modifier, onClick: () -> Unit) {
    // Clipping before the background and clickable rounds both the white fill and the press
    // ripple. A 20dp radius on a 40dp height makes a full pill shape.
    Box(
        modifier = modifier
            .height(40.dp)
            .clip(RoundedCornerShape(20.dp))
            .background(Color.White)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(text = text, color = Color(0xFFFA385C), fontSize = 14.sp, fontWeight = FontWeight.Medium)
    }
}

@Composable
private fun XiedouHouseRow(house: XiedouHouse, onCollectClick: () -> Unit) {
    // The first padding acts as an outer margin, clip and background then draw the white card, and
    // the last padding insets the content inside it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(Color.White)
            .padding(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A 96dp width with a 4:3 aspect ratio gives a 72dp-high thumbnail. The grey background
        // shows while the image loads or when there is no cover.
        AsyncImage(
            model = house.ahr_cover,
            contentDescription = house.ahr_title,
            contentScale = ContentScale.Crop,
            modifier = Modifier.width(96.dp).aspectRatio(4f / 3f).clip(RoundedCornerShape(8.dp)).background(Color(0xFFEEEEEE))
        )
        Spacer(modifier = Modifier.width(10.dp))
        // Weight 1f gives the text column all the width left over, which keeps the collect label
        // at the row's end; maxLines 1 keeps each line to a single row.
        Column(modifier = Modifier.weight(1f)) {
            Text(text = house.ahr_title ?: "", fontSize = 14.sp, fontWeight = FontWeight.Medium, color = Color(0xFF1A1A1A), maxLines = 1)
            Text(text = house.getHouseDetailText(), fontSize = 12.sp, color = Color(0xFF999999), maxLines = 1)
            Text(text = house.getLocationText(), fontSize = 12.sp, color = Color(0xFF999999), maxLines = 1)
            Text(text = house.getPriceText(), fontSize = 15.sp, color = Color(0xFFFA385C), fontWeight = FontWeight.Bold)
        }
        // The label text and its colour both depend on collectId, the same test the screen passes
        // to toggleHouseCollect.
        Text(
            text = if (house.collectId != null) "已收藏" else "收藏",
            color = if (house.collectId != null) Color(0xFF999999) else Color(0xFFFA385C),
            fontSize = 13.sp,
            modifier = Modifier.clickable(onClick = onCollectClick).padding(8.dp)
        )
    }
}
