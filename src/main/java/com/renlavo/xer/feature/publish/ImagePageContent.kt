/*
 * Supplies the content for each pager page. It loads the image at that position with Coil from its
 * parsed uri string, capped at 1920 by 1920 pixels. The image fades in and is fitted inside the
 * full page without cropping.
 */
package com.renlavo.xer.feature.publish

import android.net.Uri
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.size.Size
import unnamed.ImageItem

/**
 * page must be a valid index into images, or the lookup throws. The null contentDescription leaves
 * the image undescribed for accessibility services.
 */
internal fun ImagePageContent(
    images: List<ImageItem>,
): @Composable PagerScope.(Int) -> Unit = { page ->
    val context = LocalContext.current
    AsyncImage(
        model = ImageRequest.Builder(context)
            .data(Uri.parse(images[page].uri))
            .size(Size(1920, 1920))
            .crossfade(true)
            .build(),
        contentDescription = null,
        modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.Fit,
    )
}
