/*
 * Shows a static screen in Compose. A white top bar holds only a back button, and the content is a
 * light grey column with a hint text followed by two qualification lists. The screen reads no
 * state of its own and talks to navigation only through the back button.
 */
package unnamed

import com.renlavo.xer.R

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

/**
 * The opt-in is needed because TopAppBar and TopAppBarDefaults are marked experimental in
 * Material3.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ServiceQualificationsScreen(navController: NavController) {
    // The Scaffold's container colour and the column background use the same grey. Only the top
    // inner padding is applied, so the bar does not cover the text. The background is set before
    // the 20dp and 17dp inner padding, so those margins are grey as well.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        // Pressing the icon pops one entry off the back stack, returning to
                        // whichever destination opened this screen.
                        Icon(
                            imageVector = ImageVector.vectorResource(id = R.drawable.dd_back_acitonbar_selector),
                            contentDescription = stringResource(id = R.string.back)
                        )
                    }
                },
                actions = { Spacer(modifier = Modifier.padding(12.dp)) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White)
            )
        },
        containerColor = Color(0xFFF7F7F7),
        content = { padding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = padding.calculateTopPadding())
                    .background(Color(0xFFF7F7F7))
                    .padding(horizontal = 20.dp, vertical = 17.dp)
            ) {
                // The hint keeps the theme's bodyMedium style but always uses a 16sp size and
                // black text.
                Text(
                    text = stringResource(id = R.string.service_qualifications_hint),
                    style = MaterialTheme.typography.bodyMedium.copy(fontSize = 16.sp, color = Color.Black)
                )

                // With padding only on top, this Spacer takes up 17dp of height and no width.
                Spacer(modifier = Modifier.padding(top = 17.dp))

                // The deposit list always comes first and the group class teacher list second,
                // separated by an 8dp gap.
                ServiceQualificationList(items = ServiceQualificationItems.deposit)
                Spacer(modifier = Modifier.padding(top = 8.dp))
                ServiceQualificationList(items = ServiceQualificationItems.groupClassTeacher)
            }
        }
    )
}
