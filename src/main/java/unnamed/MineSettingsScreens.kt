/*
 * Builds the settings pages of the personal area with Jetpack Compose: notification switches, a
 * feedback form, the list of common residents, and the form that adds or edits one resident. Each
 * page is a Scaffold topped by MinePageTopBar, whose back arrow pops the navigation stack. The
 * notification page only reflects two flows of its view model and writes each toggle straight
 * back. The other pages call MineViewModel's submit, load, delete and save methods, each with a
 * callback of a success flag and an optional server message. The resident list and the form share
 * data only through the route: addResidentRoute packs a resident into query arguments,
 * AddResidentScreen gets them as parameters, and the list reloads on resume to show what was
 * saved.
 */
package unnamed

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.navigation.NavController
import com.renlavo.xer.data.model.UserResident
import com.renlavo.xer.mine.NotificationSettingsViewModel
import com.renlavo.xer.ui.MineViewModel
import android.net.Uri

/** White centred top bar with a back arrow, shared by the mine settings pages below. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun MinePageTopBar(title: String, onBack: () -> Unit, actions: @Composable () -> Unit = {}) {
    // The actions slot defaults to empty, so a page that passes nothing gets a bar with only the
    // title and the back arrow.
    CenterAlignedTopAppBar(
        title = { Text(text = title, fontSize = 18.sp, fontWeight = FontWeight.Bold) },
        navigationIcon = { IconButton(onClick = onBack) { BackIcon() } },
        actions = { actions() },
        colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = Color.White)
    )
}

/**
 * A full-width white row with a label on the left and a switch on the right. The switch is
 * controlled: it shows only the checked value it is given, so it flips only when the caller feeds
 * the new value back.
 */
@Composable
private fun SettingSwitchRow(title: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().background(Color.White).padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the label all the width the switch leaves, which pushes the switch to
        // the row's end.
        Text(text = title, modifier = Modifier.weight(1f), color = Color(0xFF333333), fontSize = 15.sp)
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            colors = SwitchDefaults.colors(
                checkedThumbColor = Color.White,
                checkedTrackColor = Color(0xFFFF6B35),
                uncheckedThumbColor = Color.White,
                uncheckedTrackColor = Color(0xFFE0E0E0),
                uncheckedBorderColor = Color.Transparent
            )
        )
    }
}

/**
 * Notification settings: new-message notifications and in-app banners, stored by
 * PrivacySettingsStore through NotificationSettingsViewModel (they survive a restart).
 */
@Composable
fun NotificationSettingsScreen(
    navController: NavController,
    model: NotificationSettingsViewModel = hiltViewModel()
) {
    // collectAsState recomposes the page on each emission, so each switch shows the value its flow
    // last emitted rather than a local copy.
    val newMessage by model.newMessageNotification.collectAsState()
    val inAppBanner by model.inAppBannerNotification.collectAsState()
    Scaffold(
        topBar = { MinePageTopBar("通知设置", onBack = { navController.popBackStack() }) },
        containerColor = Color(0xFFF7F7F7)
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            Spacer(modifier = Modifier.height(12.dp))
            // Method references hand the switch's new Boolean straight to the view model; this
            // screen keeps no copy of either setting.
            SettingSwitchRow("新消息通知", newMessage, model::updateNewMessageNotification)
            HorizontalDivider(thickness = 0.5.dp, color = Color(0xFFF5F5F5))
            SettingSwitchRow("应用内横幅通知", inAppBanner, model::updateInAppBannerNotification)
        }
    }
}

/**
 * Pairs of the type code sent with the feedback and its chip label. The code of the first pair, 1,
 * is the starting selection.
 */
private val feedbackTypes = listOf(1 to "功能建议", 2 to "问题反馈", 3 to "其他")

/**
 * Feedback: a type and the text, sent with MineViewModel.submitFeedback (addUserFeedback). The
 * server's answer is shown; a successful send goes back.
 */
@Composable
fun FeedbackScreen(navController: NavController, viewModel: MineViewModel = hiltViewModel()) {
    // Taken during composition so the submit callback, which runs after the request, can still
    // show a Toast.
    val context = LocalContext.current
    var content by remember { mutableStateOf("") }
    // Holds the code of the selected chip, not its label. It starts at
    // feedbackTypes.first().first, which is 1.
    var feedbackType by remember { mutableIntStateOf(feedbackTypes.first().first) }
    // True from the tap until the callback runs. While it is true the button is disabled, so a
    // second tap can't send the same feedback while a request is pending.
    var submitting by remember { mutableStateOf(false) }
    Scaffold(
        topBar = { MinePageTopBar("意见反馈", onBack = { navController.popBackStack() }) },
        containerColor = Color(0xFFF7F7F7)
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp)) {
            Text(text = "反馈类型", fontSize = 14.sp, color = Color(0xFF333333))
            Spacer(modifier = Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Destructuring gives each chip its code and label. Tapping a chip stores its
                // code, and the next composition recolours the chips, so exactly one is
                // highlighted.
                feedbackTypes.forEach { (type, label) ->
                    val selected = type == feedbackType
                    // clip comes before background and clickable so the fill and the touch area
                    // follow the rounded shape; padding comes last so the space lies inside the
                    // coloured chip.
                    Text(
                        text = label,
                        fontSize = 13.sp,
                        color = if (selected) Color.White else Color(0xFF666666),
                        modifier = Modifier
                            .clip(RoundedCornerShape(14.dp))
                            .background(if (selected) Color(0xFFFF6B35) else Color.White)
                            .clickable { feedbackType = type }
                            .padding(horizontal = 14.dp, vertical = 6.dp)
                    )
                }
            }
            Spacer(modifier = Modifier.height(16.dp))
            OutlinedTextField(
                value = content,
                onValueChange = { if (it.length <= 500) content = it },
                modifier = Modifier.fillMaxWidth().height(180.dp).background(Color.White),
                placeholder = { Text("请描述您遇到的问题或建议", color = Color(0xFFBBBBBB)) }
            )
            // Shows the current length against the limit, e.g. "120/500", and updates on every
            // accepted edit.
            Text(
                text = "${content.length}/500",
                fontSize = 12.sp,
                color = Color(0xFF999999),
                modifier = Modifier.align(Alignment.End).padding(top = 4.dp)
            )
            Spacer(modifier = Modifier.height(24.dp))
            // The content goes to the view model exactly as typed, with no trimming, together with
            // the selected type code.
            Button(
                onClick = {
                    submitting = true
                    viewModel.submitFeedback(content, feedbackType) { success, message ->
                        submitting = false
                        // A message from the server takes priority. Only when it is null does the
                        // Toast fall back to a fixed text, chosen by success.
                        Toast.makeText(context, message ?: if (success) "反馈提交成功" else "提交失败", Toast.LENGTH_SHORT).show()
                        // Only a successful send leaves the page. On failure the typed text and
                        // type stay, so the user can send again.
                        if (success) navController.popBackStack()
                    }
                },
                enabled = !submitting,
                modifier = Modifier.fillMaxWidth().height(46.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFF6B35))
            ) { Text("提交", color = Color.White, fontSize = 16.sp) }
        }
    }
}

/** The ADD_RESIDENT route with the resident's values as its query (all empty for a new one). */
private fun addResidentRoute(resident: UserResident?): String {
    // Uri.encode percent-escapes each value, so characters such as & or = in a name can't split
    // the query. A null value becomes an empty argument.
    fun enc(value: String?) = Uri.encode(value.orEmpty())
    // For a resident with id 7 and the name "A B", this gives residentId=7&residentName=A%20B
    // followed by the card and phone. For null every argument is empty, e.g.
    // "residentId=&residentName=".
    return AppRoute.ADD_RESIDENT.route +
        "?residentId=${resident?.id?.toString().orEmpty()}&residentName=${enc(resident?.name)}" +
        "&residentIdCard=${enc(resident?.idCard)}&residentPhone=${enc(resident?.phone)}"
}

/**
 * Common information: the user's residents (queryUserResident), each editable and deletable, and
 * an "add" entry. The list reloads whenever the page resumes (after adding or editing).
 */
@Composable
fun CommonInfoScreen(navController: NavController, viewModel: MineViewModel = hiltViewModel()) {
    val context = LocalContext.current
    val residents by viewModel.residents.collectAsState()
    val isLoading by viewModel.isLoadingResidents.collectAsState()
    // The resident waiting for confirmation. A non-null value shows the delete dialog at the end
    // of this function, and setting it back to null hides the dialog.
    var toDelete by remember { mutableStateOf<UserResident?>(null) }

    // Runs on the first resume and again each time the page returns to the foreground, including
    // the return from AddResidentScreen. That is how an added or edited resident shows up without
    // passing a result back.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { viewModel.loadResidents() }

    Scaffold(
        topBar = { MinePageTopBar("常用信息", onBack = { navController.popBackStack() }) },
        containerColor = Color(0xFFF7F7F7)
    ) { padding ->
        LazyColumn(modifier = Modifier.fillMaxSize().padding(padding)) {
            item {
                Text(
                    text = "常用入住人",
                    fontSize = 14.sp,
                    color = Color(0xFF999999),
                    modifier = Modifier.padding(16.dp)
                )
            }
            // The empty text appears only once loading has finished with no residents, so it
            // doesn't flash while the first load runs.
            if (residents.isEmpty() && !isLoading) {
                item {
                    Text(
                        text = "暂无入住人",
                        color = Color(0xFF999999),
                        fontSize = 13.sp,
                        modifier = Modifier.fillMaxWidth().padding(24.dp)
                    )
                }
            }
            // Rows are keyed by resident id, so each row keeps its state when the list reloads or
            // reorders. LazyColumn throws if two residents share an id.
            items(residents, key = { it.id }) { resident ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color.White)
                        .clickable { navController.navigate(addResidentRoute(resident)) }
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Fields that are null show as empty text, so a resident with a missing value
                    // still gets all three lines.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(text = resident.name.orEmpty(), fontSize = 15.sp, color = Color(0xFF333333))
                        Text(text = "身份证 ${resident.idCard.orEmpty()}", fontSize = 12.sp, color = Color(0xFF999999))
                        Text(text = "手机号 ${resident.phone.orEmpty()}", fontSize = 12.sp, color = Color(0xFF999999))
                    }
                    // The delete text has its own clickable that takes the tap. Tapping it only
                    // marks the resident for confirmation and does not also open the edit form.
                    Text(
                        text = "删除",
                        color = Color(0xFFFF3B30),
                        fontSize = 13.sp,
                        modifier = Modifier.clickable { toDelete = resident }.padding(8.dp)
                    )
                }
                // The divider follows every row, including the last one before the add entry.
                HorizontalDivider(thickness = 0.5.dp, color = Color(0xFFF5F5F5))
            }
            // The add entry passes null to addResidentRoute, so every query argument is empty and
            // the form opens blank.
            item {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .border(1.dp, Color(0xFFFF6B35), RoundedCornerShape(8.dp))
                        .clickable { navController.navigate(addResidentRoute(null)) }
                        .padding(vertical = 12.dp),
                    contentAlignment = Alignment.Center
                ) { Text("+ 添加入住人", color = Color(0xFFFF6B35), fontSize = 15.sp) }
            }
        }
    }

    // The dialog uses the resident captured at the tap. Confirming clears toDelete first, so the
    // dialog closes at once. The list is not changed here, and a message from the callback is
    // shown whether or not the delete succeeded.
    toDelete?.let { resident ->
        AlertDialog(
            onDismissRequest = { toDelete = null },
            title = { Text("删除入住人") },
            text = { Text("确定删除 ${resident.name.orEmpty()} 吗？") },
            confirmButton = {
                TextButton(onClick = {
                    toDelete = null
                    viewModel.deleteResident(resident.id) { _, message ->
                        if (message != null) Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                    }
                }) { Text("删除", color = Color(0xFFFF3B30)) }
            },
            dismissButton = { TextButton(onClick = { toDelete = null }) { Text("取消") } }
        )
    }
}

/**
 * Adds (residentId null) or edits a resident: name, ID card and phone, saved with
 * MineViewModel.saveResident (editUserResident); the server's answer is shown and a saved
 * resident goes back to the list.
 */
@Composable
fun AddResidentScreen(
    navController: NavController,
    residentId: Int?,
    residentName: String,
    residentIdCard: String,
    residentPhone: String,
    viewModel: MineViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    // The fields start from the route arguments. remember with no keys keeps what the user types
    // across recompositions and ignores later changes to these parameters.
    var name by remember { mutableStateOf(residentName) }
    var idCard by remember { mutableStateOf(residentIdCard) }
    var phone by remember { mutableStateOf(residentPhone) }
    var saving by remember { mutableStateOf(false) }
    // A null residentId picks the "add" title; any id picks the "edit" title.
    Scaffold(
        topBar = {
            MinePageTopBar(if (residentId == null) "添加入住人" else "编辑入住人", onBack = { navController.popBackStack() })
        },
        containerColor = Color(0xFFF7F7F7)
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp)) {
            OutlinedTextField(
                value = name, onValueChange = { name = it }, singleLine = true,
                label = { Text("姓名") }, modifier = Modifier.fillMaxWidth()
            )
            Spacer(modifier = Modifier.height(12.dp))
            OutlinedTextField(
                value = idCard, onValueChange = { idCard = it }, singleLine = true,
                label = { Text("身份证号") }, modifier = Modifier.fillMaxWidth()
            )
            Spacer(modifier = Modifier.height(12.dp))
            // KeyboardType.Phone only chooses the on-screen keyboard. It does not filter what can
            // be typed or pasted.
            OutlinedTextField(
                value = phone, onValueChange = { phone = it }, singleLine = true,
                label = { Text("手机号") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                modifier = Modifier.fillMaxWidth()
            )
            Spacer(modifier = Modifier.height(24.dp))
            // All three values are trimmed before saving, so leading and trailing spaces are never
            // sent. residentId is passed on unchanged and is null for a new resident. saving
            // disables the button until the callback runs.
            Button(
                onClick = {
                    saving = true
                    viewModel.saveResident(residentId, name.trim(), idCard.trim(), phone.trim()) { success, message ->
                        saving = false
                        // Unlike the feedback page there is no fallback text here: a null message
                        // shows no Toast.
                        if (message != null) Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                        // Popping back resumes CommonInfoScreen, whose resume effect then reloads
                        // the list.
                        if (success) navController.popBackStack()
                    }
                },
                enabled = !saving,
                modifier = Modifier.fillMaxWidth().height(46.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFF6B35)),
                content = AddResidentScreenComposables.confirmButtonLambda
            )
        }
    }
}
