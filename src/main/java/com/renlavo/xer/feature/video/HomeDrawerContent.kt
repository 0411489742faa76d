package com.renlavo.xer.feature.video

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The home page's drawer: the user, the weather where the device is, partner messages and level
 * entries (partners only), the services and the settings entry. The weather and the messages come
 * from the same HomeDrawerWeatherViewModel that MainScreen refreshes.
 *
 * Service keys handled by the caller: shop, partner, food, homestay, order, contact; function keys
 * (partner pages): partner, verify, recharge, message.
 */
@Composable
fun HomeDrawerContent(
    isDark: Boolean,
    name: String,
    phone: String,
    code: String,
    isMember: Boolean,
    levels: List<String>,
    onServiceClick: (String) -> Unit,
    onFunctionClick: (String) -> Unit,
    onSettingsClick: () -> Unit,
    onPartnerClick: () -> Unit,
    onLevelClick: (String) -> Unit,
) {
    val weatherViewModel: HomeDrawerWeatherViewModel = hiltViewModel()
    val weather by weatherViewModel.uiState.collectAsStateWithLifecycle()
    val background = if (isDark) Color(0xFFF5F5F5) else Color.White
    val primaryText = Color(0xFF333333)

    ModalDrawerSheet(
        modifier = Modifier.width(300.dp),
        drawerShape = RectangleShape,
        drawerContainerColor = background
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(16.dp)
        ) {
            // 用户
            Column(modifier = Modifier.fillMaxWidth().clickable { onPartnerClick() }) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = name.ifBlank { "未登录" },
                        color = primaryText,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Medium
                    )
                    if (isMember) {
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(
                            text = "会员",
                            color = Color.White,
                            fontSize = 11.sp,
                            modifier = Modifier
                                .background(Color(0xFFFA2C56), RoundedCornerShape(4.dp))
                                .padding(horizontal = 6.dp, vertical = 2.dp)
                        )
                    }
                }
                if (phone.isNotBlank()) {
                    Text(text = phone, color = Color.Gray, fontSize = 13.sp)
                }
                if (code.isNotBlank()) {
                    Text(text = "ID: $code", color = Color.Gray, fontSize = 13.sp)
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            // 天气
            DrawerCard {
                when {
                    weather.city.isNotBlank() || weather.temperatureC.isNotBlank() -> {
                        Text(text = weather.city, color = primaryText, fontSize = 15.sp, fontWeight = FontWeight.Medium)
                        Text(
                            text = listOf(weather.weatherText, weather.temperatureC.takeIf { it.isNotBlank() }?.let { "$it℃" })
                                .filterNotNull()
                                .filter { it.isNotBlank() }
                                .joinToString(" "),
                            color = primaryText,
                            fontSize = 14.sp
                        )
                        if (weather.isStale) {
                            Text(text = "天气数据可能不是最新", color = Color.Gray, fontSize = 12.sp)
                        }
                    }
                    weather.isLoading -> Text(text = "天气加载中...", color = Color.Gray, fontSize = 14.sp)
                    else -> Text(text = weather.error ?: "暂无天气", color = Color.Gray, fontSize = 14.sp)
                }
            }

            // 合伙人等级
            if (levels.isNotEmpty()) {
                Spacer(modifier = Modifier.height(12.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    levels.forEach { level ->
                        Text(
                            text = "${level}级合伙人",
                            color = primaryText,
                            fontSize = 14.sp,
                            modifier = Modifier
                                .background(Color.White, RoundedCornerShape(8.dp))
                                .clickable { onLevelClick(level) }
                                .padding(horizontal = 12.dp, vertical = 8.dp)
                        )
                    }
                }
            }

            // 合伙人消息
            if (weather.partnerMessages.isNotEmpty()) {
                Spacer(modifier = Modifier.height(12.dp))
                DrawerCard {
                    Text(text = "合伙人消息", color = primaryText, fontSize = 15.sp, fontWeight = FontWeight.Medium)
                    weather.partnerMessages.forEach { message ->
                        val time = message.createTime?.let {
                            SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(Date(it))
                        }.orEmpty()
                        Text(
                            text = listOf(time, message.phone.orEmpty(), message.changeCommiss.orEmpty())
                                .filter { it.isNotBlank() }
                                .joinToString("  "),
                            color = Color.Gray,
                            fontSize = 13.sp
                        )
                    }
                }
            }

            Spacer(modifier = Modifier.height(12.dp))

            // 服务
            DrawerCard {
                Text(text = "服务", color = primaryText, fontSize = 15.sp, fontWeight = FontWeight.Medium)
                SERVICES.forEach { (key, label) ->
                    DrawerEntry(label) { onServiceClick(key) }
                }
            }

            if (levels.isNotEmpty()) {
                Spacer(modifier = Modifier.height(12.dp))
                DrawerCard {
                    Text(text = "合伙人", color = primaryText, fontSize = 15.sp, fontWeight = FontWeight.Medium)
                    FUNCTIONS.forEach { (key, label) ->
                        DrawerEntry(label) { onFunctionClick(key) }
                    }
                }
            }

            Spacer(modifier = Modifier.height(12.dp))
            DrawerCard {
                DrawerEntry("设置") { onSettingsClick() }
            }
        }
    }
}

@Composable
private fun DrawerCard(content: @Composable () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(12.dp))
            .padding(12.dp)
    ) {
        content()
    }
}

@Composable
private fun DrawerEntry(label: String, onClick: () -> Unit) {
    Text(
        text = label,
        color = Color(0xFF333333),
        fontSize = 14.sp,
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() }
            .padding(vertical = 10.dp)
    )
}

private val SERVICES = listOf(
    "shop" to "商城",
    "food" to "美食到家",
    "homestay" to "民宿",
    "order" to "我的订单",
    "partner" to "加盟合伙人",
    "contact" to "联系客服",
)

private val FUNCTIONS = listOf(
    "partner" to "加盟合伙人",
    "verify" to "核销",
    "recharge" to "槭豆",
    "message" to "消息",
)
