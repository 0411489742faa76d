/*
 * Shows a settings page with one toggle for personalized content recommendations. The switch state
 * comes from the view model's state flow, collected as Compose state, and each toggle is passed
 * back to the view model's update method, so the view model stays the single source of truth. The
 * back button pops the navigation stack, and the view model is supplied by Hilt unless a caller
 * passes one in.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController

import com.renlavo.xer.mine.PersonalizedSettingsViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PersonalizedSettingsScreen(
    navController: NavController,
    model: PersonalizedSettingsViewModel = hiltViewModel()
) {
    // Recomposes the screen whenever the view model emits a new value.
    val personalizedRecommendation by model.personalizedRecommendation.collectAsState()

    Scaffold(
        topBar = {
            TopAppBar(
                title = AppTheme.titleLambda,

                navigationIcon = { IconButton(onClick = { navController.popBackStack() }, content = AppTheme.backIconLambda) },

                actions = AppTheme.topBarSpacerLambda,
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White)
            )
        },
        containerColor = Color(0xFFF7F7F7)
    ) { innerPadding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(innerPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // Grey hint explaining that turning recommendations off may show content the user
            // finds uninteresting and lower the browsing experience.
            Text(
                text = "当您选择关闭个性化内容推荐后，您可能会看到您不感兴趣甚至不喜欢的内容，浏览体验可能会下降",
                modifier = Modifier.padding(16.dp),
                color = Color(0xFF999999),
                fontSize = 12.sp,
                lineHeight = 18.sp
            )

            Row(
                modifier = Modifier.fillMaxWidth().background(Color.White).padding(horizontal = 16.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // The weight lets the label take the free width, pushing the switch to the row's
                // end.
                Text(text = "个性化内容推荐", Modifier.weight(1f),
                    color = Color(0xFF333333),
                    fontSize = 15.sp
                )

                // The switch does not flip on its own; its position changes only after the view
                // model emits the updated value.
                Switch(
                    checked = personalizedRecommendation,
                    onCheckedChange = model::updatePersonalizedRecommendation,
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
    }
}
