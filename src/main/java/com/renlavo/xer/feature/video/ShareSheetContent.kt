/*
 * Builds the body of a bottom share sheet: a light grey column with rounded top corners, a centred
 * handle bar, one horizontally scrollable row of action items, and bottom spacing. Every action
 * runs a callback from the caller. Four boolean flags decide whether the contact, buy, edit and
 * delete items appear, and isCollected only changes the collect item's label.
 */
package com.renlavo.xer.feature.video

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import unnamed.AppDrawables
import unnamed.IconResources

/**
 * 底部分享面板内容：一行可横向滚动的操作项，由外部 AnimatedVisibility 包裹。
 */
@Composable
fun AnimatedVisibilityScope.ShareSheetContent(
    showContactLandlord: Boolean,
    onContactLandlord: () -> Unit,
    onWeChatFriend: () -> Unit,
    onMoments: () -> Unit,
    onGenerateShareImage: () -> Unit,
    isCollected: Boolean,
    onCollect: () -> Unit,
    showBuy: Boolean,
    onBuy: () -> Unit,
    onSaveToAlbum: () -> Unit,
    onCopyLink: () -> Unit,
    onSpeed: () -> Unit,
    onDislike: () -> Unit,
    showEdit: Boolean,
    onEdit: () -> Unit,
    showDelete: Boolean,
    onDelete: () -> Unit,
) {
    // Remembered so the sheet's clickable keeps the same interaction source across recompositions.
    val interactionSource = remember { MutableInteractionSource() }
    // Only the top corners of the grey background are rounded. The clickable has an empty handler
    // and no indication, so it shows no ripple and takes taps on the sheet's bare areas, which
    // then do nothing instead of reaching whatever lies beneath.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                Color(0xFFF3F3F3),
                RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp),
            ).clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = { },
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 12.dp),
            contentAlignment = Alignment.Center,
        ) {
            // A 36 by 4 dp rounded bar, centred with 12 dp of space above and below from the outer
            // Box. It is only drawn and has no gesture attached.
            Box(
                modifier = Modifier
                    .width(36.dp)
                    .height(4.dp)
                    .background(Color(0xFFDDDDDD), RoundedCornerShape(2.dp)),
            )
        }
        // horizontalScroll comes before padding, so the 16 dp horizontal inset lies inside the
        // scrolled content and moves with the first and last items.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(20.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The items keep this fixed order, and each flagged item keeps its own slot. With
            // every flag false, eight items show; with all four true, twelve show.
            if (showContactLandlord) {
                showShareIconItem(AppDrawables.contactLandlordImage, "联系房东", onContactLandlord)
            }
            showShareIconItem(IconResources.weChatFriend, "微信好友", onWeChatFriend)
            showShareIconItem(IconResources.moments, "朋友圈", onMoments)
            showShareIconItem(AppDrawables.generateShareImage, "生成分享图", onGenerateShareImage)
            // The label follows isCollected, but onCollect is the same in both states, so the
            // caller must flip isCollected for the label to change.
            showShareIconItem(AppDrawables.collectImage, if (isCollected) "已收藏" else "收藏", onCollect)
            if (showBuy) {
                showShareIconItem(AppDrawables.buyImage, "商品购买", onBuy)
            }
            showShareIconItem(AppDrawables.saveToAlbum, "保存到相册", onSaveToAlbum)
            showShareIconItem(AppDrawables.copyLinkImage, "复制链接", onCopyLink)
            showShareIconItem(AppDrawables.speedImage, "倍速播放", onSpeed)
            showShareIconItem(AppDrawables.dislikeImage, "不喜欢", onDislike)
            if (showEdit) {
                showShareIconItem(AppDrawables.editImage, "编辑作品", onEdit)
            }
            if (showDelete) {
                showShareIconItem(AppDrawables.deleteImage, "删除", onDelete)
            }
        }
        // Fixed 20 dp gap below the row that closes off the sheet.
        Spacer(Modifier.height(20.dp))
    }
}
