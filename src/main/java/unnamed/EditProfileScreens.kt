/*
 * Two Compose screens for editing the user's profile, built from two shared private pieces:
 * SexChoice and AvatarPicker. Each screen copies what MineViewModel exposes (currentUser, and
 * forumUserInfo for the star zone) into local editable state. It asks the view model to refresh
 * once on entry, and sends the edits back through a view model call with a callback. That callback
 * clears the saving flag, toasts any message and pops the back stack on success. The main
 * difference is the head image: EditProfileScreen saves it as soon as it is picked, while the star
 * zone screen only uploads it and saves the returned URL with the other fields.
 */
package unnamed

import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.renlavo.xer.ui.MineViewModel

/**
 * These labels are both what is shown and the sex value that gets saved; a stored sex that matches
 * neither label leaves both chips unselected.
 */
private val sexOptions = listOf("男", "女")

/**
 * Stateless: the caller holds the value, and a tap reports the tapped label even when it is
 * already selected.
 */
@Composable
private fun SexChoice(selected: String, onSelect: (String) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(text = "性别", fontSize = 15.sp, color = Color(0xFF333333))
        sexOptions.forEach { option ->
            val isSelected = option == selected
            // clip comes before background so the fill is rounded, and clickable comes before
            // padding so the padded area is tappable too.
            Text(
                text = option,
                fontSize = 14.sp,
                color = if (isSelected) Color.White else Color(0xFF666666),
                modifier = Modifier
                    .clip(RoundedCornerShape(14.dp))
                    .background(if (isSelected) Color(0xFFFF6B35) else Color(0xFFF2F2F2))
                    .clickable { onSelect(option) }
                    .padding(horizontal = 16.dp, vertical = 6.dp)
            )
        }
    }
}

@Composable
private fun AvatarPicker(url: String?, onPicked: (Uri) -> Unit) {
    // GetContent returns null when the user backs out of the picker, and that case is ignored.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) onPicked(uri)
    }
    Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        // A tap on the avatar opens the picker for any image type; while there is no image, only
        // the grey circle shows.
        AsyncImage(
            model = url,
            contentDescription = "头像",
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .size(88.dp)
                .clip(CircleShape)
                .background(Color(0xFFEEEEEE))
                .clickable { picker.launch("image/*") }
        )
        Spacer(modifier = Modifier.height(6.dp))
        Text(text = "点击更换头像", fontSize = 12.sp, color = Color(0xFF999999))
    }
}

/**
 * Edit profile: head image (picked, uploaded and saved at once with MineViewModel.updateHeadImage),
 * nickname and sex, saved with "完成" (updateUserInfo).
 */
@Composable
fun EditProfileScreen(navController: NavController, viewModel: MineViewModel = hiltViewModel()) {
    val context = LocalContext.current
    val user by viewModel.currentUser.collectAsState()
    // Keyed on the user id, so the fields are seeded from the user when one first arrives (null to
    // loaded). Later emissions for the same id keep the user's unsaved edits.
    var name by remember(user?.userId) { mutableStateOf(user?.name.orEmpty()) }
    var sex by remember(user?.userId) { mutableStateOf(user?.sex.orEmpty()) }
    // Disables the button while a save is in flight so it cannot be sent twice; the view model
    // callback resets it.
    var saving by remember { mutableStateOf(false) }

    // Runs once each time the screen enters composition, so the fields can reload from a fresh
    // user.
    LaunchedEffect(Unit) { viewModel.refreshUserInfo() }

    Scaffold(
        topBar = { MinePageTopBar("编辑资料", onBack = { navController.popBackStack() }) },
        containerColor = Color(0xFFF7F7F7)
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp)) {
            // Saved on its own, not with "完成": the callback's success flag is ignored and only a
            // message, if any, is toasted.
            AvatarPicker(user?.headImgPath) { uri ->
                viewModel.updateHeadImage(uri) { _, message ->
                    if (message != null) Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                }
            }
            Spacer(modifier = Modifier.height(20.dp))
            OutlinedTextField(
                value = name, onValueChange = { name = it }, singleLine = true,
                label = { Text("昵称") }, modifier = Modifier.fillMaxWidth()
            )
            Spacer(modifier = Modifier.height(16.dp))
            SexChoice(sex) { sex = it }
            Spacer(modifier = Modifier.height(28.dp))
            Button(
                onClick = {
                    val current = user ?: return@Button
                    saving = true
                    viewModel.updateUserInfo(current.copy(name = name.trim(), sex = sex)) { success, message ->
                        saving = false
                        if (message != null) Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                        if (success) navController.popBackStack()
                    }
                },
                enabled = !saving && user != null,
                modifier = Modifier.fillMaxWidth().height(46.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFF6B35)),
                content = EditProfileSingletons.doneLabel
            )
        }
    }
}

/**
 * Edit the star zone profile: head image, name, sex and introduction, saved with
 * MineViewModel.saveForumUser (updateForumUser); the forum profile is read first (queryByUserId).
 */
@Composable
fun StarZoneEditProfileScreen(navController: NavController, viewModel: MineViewModel = hiltViewModel()) {
    val context = LocalContext.current
    val user by viewModel.currentUser.collectAsState()
    val forumUserInfo by viewModel.forumUserInfo.collectAsState()
    // Until fetchForumUserInfo delivers a forum profile, userMap is null and the fields fall back
    // to the general user's values (intro to empty). When userMap arrives, the remember key
    // changes and all four fields reset to the forum values. For example, the name shows user.name
    // first and then userMap.name.
    val userMap = forumUserInfo?.userMap
    var headImgPath by remember(userMap) { mutableStateOf(userMap?.headImgPath ?: user?.headImgPath.orEmpty()) }
    var name by remember(userMap) { mutableStateOf(userMap?.name ?: user?.name.orEmpty()) }
    var sex by remember(userMap) { mutableStateOf(userMap?.sex ?: user?.sex.orEmpty()) }
    var intro by remember(userMap) { mutableStateOf(userMap?.userMessage.orEmpty()) }
    // Guards against a second submit until the saveForumUser callback runs.
    var saving by remember { mutableStateOf(false) }

    LaunchedEffect(Unit) { viewModel.fetchForumUserInfo() }

    Scaffold(
        topBar = { MinePageTopBar("编辑星域资料", onBack = { navController.popBackStack() }) },
        containerColor = Color(0xFFF7F7F7)
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp)) {
            // An empty path is passed as null so the picker shows its empty circle. A successful
            // upload only replaces the local path, which is saved later with "完成"; a failed upload
            // shows a toast.
            AvatarPicker(headImgPath.ifEmpty { null }) { uri ->
                viewModel.uploadImage(uri) { url ->
                    if (url != null) headImgPath = url
                    else Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show()
                }
            }
            Spacer(modifier = Modifier.height(20.dp))
            OutlinedTextField(
                value = name, onValueChange = { name = it }, singleLine = true,
                label = { Text("昵称") }, modifier = Modifier.fillMaxWidth()
            )
            Spacer(modifier = Modifier.height(16.dp))
            SexChoice(sex) { sex = it }
            Spacer(modifier = Modifier.height(16.dp))
            // An edit that would make the text longer than 100 characters is dropped whole, not
            // cut down. A paste that pushes it to 101 leaves the old text as it was.
            OutlinedTextField(
                value = intro, onValueChange = { if (it.length <= 100) intro = it },
                label = { Text("简介") }, modifier = Modifier.fillMaxWidth().height(120.dp)
            )
            Spacer(modifier = Modifier.height(28.dp))
            // City and province are passed through from the loaded forum profile, address as city;
            // with no profile loaded both are sent empty.
            Button(
                onClick = {
                    saving = true
                    viewModel.saveForumUser(
                        city = userMap?.address.orEmpty(),
                        headImgPath = headImgPath,
                        name = name.trim(),
                        province = userMap?.province.orEmpty(),
                        sex = sex,
                        userMessage = intro.trim(),
                    ) { success, message ->
                        saving = false
                        if (message != null) Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                        if (success) navController.popBackStack()
                    }
                },
                enabled = !saving,
                modifier = Modifier.fillMaxWidth().height(46.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFF6B35)),
                content = EditProfileSingletons.doneLabel
            )
        }
    }
}
