/*
 * Shows a three-page swipeable onboarding pager of full-screen cropped images, with a row of page
 * dots at the bottom and a button that appears only on the last page. The pager state drives both
 * the dots and the button, so they recompose as the user swipes. Tapping the button calls
 * onFinish, which leaves any navigation to the caller.
 */
package unnamed

import com.renlavo.xer.R

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun WelcomeScreen(onFinish: () -> Unit) {
    // The page count lambda returns 3, which must match the size of the images list, because page
    // indexes 0 to 2 index into it.
    val pagerState = rememberPagerState(
        pageCount = { 3 }
    )
    // Order here is page order, so page 0 shows the first drawable.
    val images = listOf(
        R.drawable.u1,
        R.drawable.v1,
        R.drawable.w1
    )
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // Drawn first so that the dots and button declared after it in the Box layer on top of the
        // images.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize()
        ) { page ->
            Image(
                painter = painterResource(id = images[page]),
                contentDescription = "Welcome image $page",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }
        // The bottom padding sits inside the 50 dp height, leaving 30 dp for the dots, which align
        // to the top of that band.
        Row(
            modifier = Modifier
                .height(50.dp)
                .fillMaxWidth()
                .align(Alignment.BottomCenter)
                .padding(bottom = 20.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            // Reads pageCount from the pager state rather than the list, producing one dot per
            // page.
            repeat(pagerState.pageCount) { iteration ->
                if (pagerState.currentPage == iteration) {
                    // The current page's dot is a 7.5 dp white ring, slightly larger than the 6 dp
                    // filled dots for the other pages.
                    Box(
                        modifier = Modifier
                            .padding(4.dp)
                            .size(7.5.dp)
                            .border(
                                width = 1.dp,
                                color = Color.White,
                                shape = CircleShape
                            )
                    )
                    
                } else {
                    Box(
                        modifier = Modifier
                            .padding(4.dp)
                            .size(6.dp)
                            .clip(CircleShape)
                            .background(Color.White)
                    )
                }
            }
        }
        // Index 2 is the last of the three pages, so this literal must change if the page count
        // changes.
        if (pagerState.currentPage == 2) {
            // The 80 dp bottom padding places the button above the 50 dp dot row at the bottom of
            // the screen.
            Button(
                onClick = { onFinish() },
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 80.dp)
                    .width(135.dp)
                    .height(44.dp),
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFFFF366F)
                )
            ) {
                Text(
                    text = "Get Started",
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = FontFamily.SansSerif
                )
            }
        }
    }
}
