/*
 * Builds the Compose side drawer for the "mine" area. `MineDrawerContent` lays out a scrollable
 * column of cards: a message and settings pill row, a PLUS membership banner, an invite and
 * gift-card group, a help group and a partner-image group. Its rows are drawn by
 * `DrawerMenuItemWithArrow`. Every tap either runs a caller-supplied callback or opens an H5 page
 * through `WebViewActivity.start`. Most taps first check `isLoggedIn` and call `onLoginRequired`
 * when it is false; the drawer is closed with `onCloseDrawer` only before pages this file opens
 * itself.
 */
package com.renlavo.xer.mine

import androidx.compose.foundation.Image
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import unnamed.AppDrawables

/**
 * Plain drawer row: a 22dp icon, a title and an optional right-aligned grey subtitle. The icon's
 * content description reuses the title text, so accessibility services read the title for the icon
 * as well.
 */
@Composable
fun DrawerMenuItem(
    iconRes: Int,
    title: String,
    subtitle: String? = null,
    onClick: () -> Unit
) {
    // `clickable` comes before `padding`, so the touch target and ripple cover the full padded
    // 14dp/18dp area, not just the icon and text.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 18.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Image(
            painter = painterResource(id = iconRes),
            contentDescription = title,
            modifier = Modifier.size(22.dp)
        )
        Spacer(modifier = Modifier.width(16.dp))
        Text(
            text = title,
            fontSize = 14.sp,
            color = Color(0xFF222222)
        )
        if (subtitle != null) {
            // The weighted spacer takes all leftover width and pushes the subtitle to the right
            // edge. It is added only with a subtitle, so without one the row's end stays empty.
            Spacer(modifier = Modifier.weight(1f))
            Text(
                text = subtitle,
                fontSize = 14.sp,
                color = Color.Gray
            )
        }
    }
}

/**
 * Row used by every entry in the drawer's cards: an 18x17dp icon, a title, an optional subtitle
 * and a trailing arrow. `annotatedSubtitle` lets a caller colour parts of the subtitle; the
 * invite-code row uses it for the earned amount.
 */
@Composable
fun DrawerMenuItemWithArrow(
    iconRes: Int,
    title: String,
    subtitle: String? = null,
    annotatedSubtitle: AnnotatedString? = null,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 18.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Image(
            painter = painterResource(id = iconRes),
            contentDescription = title,
            modifier = Modifier.size(width = 18.dp, height = 17.dp)
        )
        Spacer(modifier = Modifier.width(12.dp))
        Text(
            text = title,
            fontSize = 14.sp,
            color = Color(0xFF222222)
        )
        // This spacer is unconditional, unlike in `DrawerMenuItem`, so the arrow stays at the
        // right edge even when neither subtitle is given.
        Spacer(modifier = Modifier.weight(1f))
        // The branches are checked in order. If both `annotatedSubtitle` and `subtitle` are
        // passed, only the annotated one is drawn and the plain one is ignored.
        when {
            annotatedSubtitle != null -> {
                // No colour is set here, so the colours come from the `SpanStyle`s built into the
                // `AnnotatedString`; unstyled spans use the default text colour.
                Text(
                    text = annotatedSubtitle,
                    fontSize = 12.sp
                )
                Spacer(modifier = Modifier.width(4.dp))
            }
            subtitle != null -> {
                Text(
                    text = subtitle,
                    fontSize = 12.sp,
                    color = Color(0xFFFF8C00)
                )
                Spacer(modifier = Modifier.width(4.dp))
            }
        }
        // The arrow image is fixed and not configurable, so every row built by this function shows
        // it.
        Image(
            painter = painterResource(id = AppDrawables.ic_arrow_right),
            contentDescription = "箭头",
            modifier = Modifier.size(width = 5.5.dp, height = 9.dp)
        )
    }
}

/**
 * Renders the whole drawer from read-only flags and callbacks; it holds no state of its own
 * besides scroll position. `earnedAmount` is shown verbatim as text and is never parsed.
 * `userRole` only chooses which invite-code page opens. The `onCommonInfoClick` and
 * `onContactClick` callbacks are not called anywhere in this function.
 */
@Composable
fun MineDrawerContent(
    isLoggedIn: Boolean = false,
    isPlusMember: Boolean = false,
    earnedAmount: String = "0",
    userRole: Int = 0,
    onLoginRequired: () -> Unit = {},
    onSettingsClick: () -> Unit = {},
    onCommonInfoClick: () -> Unit = {},
    onContactClick: () -> Unit = {},
    onFeedbackClick: () -> Unit = {},
    onHistoryClick: () -> Unit = {},
    onCloseDrawer: () -> Unit = {}
) {
    // The context is read here in composable scope because the click lambdas below are not
    // composable and cannot read `LocalContext` themselves.
    val context = LocalContext.current

    // A fixed 300dp width is applied to the sheet, with square corners from `RectangleShape` and a
    // light grey background behind the white cards.
    ModalDrawerSheet(
        modifier = Modifier.width(300.dp),
        drawerShape = RectangleShape,
        drawerContainerColor = Color(0xFFF8F8F8)
    ) {
        // `rememberScrollState` keeps the scroll offset across recompositions, so the drawer does
        // not jump back to the top when the flags change.
        val scrollState = rememberScrollState()

        // In Compose, an infinite end coordinate means the far edge of whatever is drawn. This
        // makes a left-to-right gradient across each text's full width, and the two PLUS texts use
        // it as their fill.
        val gradientBrush = Brush.linearGradient(
            colors = listOf(
                Color(0xFFFDF3D5),
                Color(0xFFF0D1A1)
            ),
            start = Offset(0f, 0f),
            end = Offset(Float.POSITIVE_INFINITY, 0f)
        )

        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
        ) {
            // The 28dp top gap sits inside the scrolling column, so it scrolls away with the
            // content.
            Spacer(modifier = Modifier.height(28.dp))

            // 消息和设置按钮
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The 19dp corner radius is half the 38dp height, so both message and settings
                // buttons render as full pills.
                Row(
                    modifier = Modifier
                        .width(80.dp)
                        .height(38.dp)
                        .background(
                            color = Color.White,
                            shape = RoundedCornerShape(19.dp)
                        )
                        .clickable {
                            // The drawer is closed before the activity starts, so it is already
                            // dismissed when the user comes back. When logged out, only
                            // `onLoginRequired` runs and the drawer stays open.
                            if (isLoggedIn) {
                                onCloseDrawer()
                                WebViewActivity.start(
                                    context,
                                    "消息",
                                    "https://h5.example/#/package-my/pages/message/message"
                                )
                            } else {
                                onLoginRequired()
                            }
                        },
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(id = AppDrawables.ic_message),
                        contentDescription = "消息",
                        modifier = Modifier.size(20.dp)
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    Text(
                        text = "消息",
                        fontSize = 14.sp,
                        color = Color(0xFF222222)
                    )
                }

                Spacer(modifier = Modifier.width(12.dp))

                Row(
                    modifier = Modifier
                        .width(80.dp)
                        .height(38.dp)
                        .background(
                            color = Color.White,
                            shape = RoundedCornerShape(19.dp)
                        )
                        .clickable { onSettingsClick() },
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(id = AppDrawables.ic_settings),
                        contentDescription = "设置",
                        modifier = Modifier.size(20.dp)
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    Text(
                        text = "设置",
                        fontSize = 14.sp,
                        color = Color(0xFF222222)
                    )
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            // PLUS会员卡片
            Box(
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .fillMaxWidth()
                    .height(70.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .clickable {
                        // The card's `clip` comes before `clickable` in its modifier chain, so the
                        // ripple is cut to the 12dp rounded corners.
                        if (isLoggedIn) {
                            onCloseDrawer()
                            WebViewActivity.start(
                                context,
                                "PLUS会员",
                                "https://h5.example/#/package-my/pages/equityCard/equityCard",
                                isShowTitle = true
                            )
                        } else {
                            onLoginRequired()
                        }
                    },
                contentAlignment = Alignment.TopStart
            ) {
                // `FillBounds` stretches the background image to the card's 70dp height and full
                // width, ignoring its aspect ratio; the Row below is drawn on top of it.
                Image(
                    painter = painterResource(id = AppDrawables.bg_plus_member),
                    contentDescription = "PLUS会员背景",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.FillBounds
                )
                Row(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 14.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The weighted text column takes all width not used by the 80dp button, so
                    // long captions shrink the column and never push the button off the card.
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = "PLUS会员",
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold,
                            style = TextStyle(
                                brush = gradientBrush
                            )
                        )
                        Spacer(modifier = Modifier.height(2.dp))
                        // Only `isPlusMember` chooses between the two captions, and the button
                        // label below follows the same flag. The card's tap target and page are
                        // the same either way.
                        Text(
                            text = if (isPlusMember) "拿5折优惠券|领更多优惠券" else "送B级合伙人权益 得平台特权",
                            fontSize = 11.sp,
                            style = TextStyle(
                                brush = gradientBrush
                            )
                        )
                    }
                    // The gold button has no `clickable` of its own, so a tap on it reaches the
                    // card's handler and opens the same page as the rest of the card.
                    Box(
                        modifier = Modifier
                            .width(80.dp)
                            .height(35.dp)
                            .background(
                                Brush.linearGradient(
                                    colors = listOf(
                                        Color(0xFFFDDFBE),
                                        Color(0xFFE9C18A)
                                    ),
                                    start = Offset(0f, 0f),
                                    end = Offset(Float.POSITIVE_INFINITY, 0f)
                                ),
                                shape = RoundedCornerShape(17.5.dp)
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = if (isPlusMember) "查看特权" else "¥298开通",
                            fontSize = 12.sp,
                            color = Color(0xFF201710),
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }

            Spacer(modifier = Modifier.height(20.dp))

            // 邀请码卡片
            Column(
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .fillMaxWidth()
                    .background(
                        color = Color.White,
                        shape = RoundedCornerShape(10.dp)
                    )
                    .clip(RoundedCornerShape(10.dp)),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // A non-empty amount builds three spans with the number in red between grey prefix
                // and suffix; an empty string falls back to the single grey text. For example, the
                // default "0" renders as "已赚 0 元" with only "0" red.
                val earnedText = if (earnedAmount.isNotEmpty()) {
                    buildAnnotatedString {
                        withStyle(SpanStyle(color = Color(0xFF999999))) {
                            append("已赚 ")
                        }
                        withStyle(SpanStyle(color = Color(0xFFFF3555))) {
                            append(earnedAmount)
                        }
                        withStyle(SpanStyle(color = Color(0xFF999999))) {
                            append(" 元")
                        }
                    }
                } else {
                    buildAnnotatedString {
                        withStyle(SpanStyle(color = Color(0xFF999999))) {
                            append("邀请赚现金")
                        }
                    }
                }
                // The subtitle is passed as `annotatedSubtitle`, so the span colours above are
                // kept and the orange plain-subtitle colour is not used.
                DrawerMenuItemWithArrow(
                    iconRes = AppDrawables.ic_invite_code,
                    title = "我的邀请码",
                    annotatedSubtitle = earnedText,
                    onClick = {
                        if (isLoggedIn) {
                            onCloseDrawer()
                            // Only a `userRole` of exactly 1 opens the first page; every other
                            // value, the default 0 included, opens the second.
                            val url = if (userRole == 1) {
                                "https://h5.example/#/package-my/pages/AScanCode/AScanCode?show=ture"
                            } else {
                                "https://h5.example/#/package-my/pages/ScanCode/ScanCode?show=ture"
                            }
                            WebViewActivity.start(
                                context,
                                "我的邀请码",
                                url,
                                isShowTitle = true
                            )
                        } else {
                            onLoginRequired()
                        }
                    }
                )
                DrawerMenuItemWithArrow(
                    iconRes = AppDrawables.ic_gift_card_verify,
                    title = "榭礼卡核销",
                    onClick = {
                        if (isLoggedIn) {
                            onCloseDrawer()
                            // The page URL requests a dark theme in its query string, and
                            // `darkTheme = true` is also passed to the activity, so page and
                            // activity settings agree.
                            WebViewActivity.start(
                                context,
                                "核销",
                                "https://h5.example/#/package-my/pages/shareBeanVerification/shareBeanVerification?show=true&darkTheme=true",
                                isShowTitle = true,
                                darkTheme = true
                            )
                        } else {
                            onLoginRequired()
                        }
                    }
                )
                DrawerMenuItemWithArrow(
                    iconRes = AppDrawables.ic_bean_recharge,
                    title = "榭豆充值",
                    onClick = {
                        if (isLoggedIn) {
                            onCloseDrawer()
                            WebViewActivity.start(
                                context,
                                "榭豆",
                                "https://h5.example/#/package-my/pages/shareBean/shareBean",
                                isShowTitle = true,
                                isShowShare = true
                            )
                        } else {
                            onLoginRequired()
                        }
                    }
                )
            }

            Spacer(modifier = Modifier.height(12.dp))

            // 观看历史、联系客服、意见反馈、加入我们卡片
            Column(
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .fillMaxWidth()
                    .background(
                        color = Color.White,
                        shape = RoundedCornerShape(10.dp)
                    )
                    .clip(RoundedCornerShape(10.dp)),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Unlike the rows that open pages here, this one does not call `onCloseDrawer`;
                // closing the drawer, if wanted, is left to `onHistoryClick`.
                DrawerMenuItemWithArrow(
                    iconRes = AppDrawables.ic_watch_history,
                    title = "观看历史",
                    onClick = {
                        if (isLoggedIn) {
                            onHistoryClick()
                        } else {
                            onLoginRequired()
                        }
                    }
                )
                DrawerMenuItemWithArrow(
                    iconRes = AppDrawables.ic_customer_service,
                    title = "联系客服",
                    onClick = {
                        if (isLoggedIn) {
                            onCloseDrawer()
                            WebViewActivity.start(
                                context,
                                "联系客服",
                                "https://h5.example/#/package-smart/pages/contact/contact",
                                isShowTitle = true,
                                darkTheme = true
                            )
                        } else {
                            onLoginRequired()
                        }
                    }
                )
                DrawerMenuItemWithArrow(
                    iconRes = AppDrawables.ic_feedback,
                    title = "意见反馈",
                    onClick = {
                        if (isLoggedIn) {
                            // Like history, feedback only delegates to its callback after the
                            // login check and does not close the drawer itself.
                            onFeedbackClick()
                        } else {
                            onLoginRequired()
                        }
                    }
                )
                // This is the only row with no login check. It passes its two booleans by position
                // rather than by name, so they bind to whatever parameters follow the URL in
                // `WebViewActivity.start`, and reordering that method's parameters would silently
                // change their meaning.
                DrawerMenuItemWithArrow(
                    iconRes = AppDrawables.ic_join_us,
                    title = "加入我们",
                    onClick = {
                        // 加入我们无需登录
                        onCloseDrawer()
                        WebViewActivity.start(
                            context,
                            "加入我们",
                            "https://h5.example/#/package-my/pages/joinUs/joinUs",
                            true,
                            false
                        )
                    }
                )
            }

            Spacer(modifier = Modifier.height(12.dp))

            // 合作与活动卡片（背景包含标题）
            Column(
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .fillMaxWidth()
                    .background(
                        color = Color.White,
                        shape = RoundedCornerShape(10.dp)
                    )
                    .clip(RoundedCornerShape(10.dp)),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The section title is drawn inside the white card, so it shares the card's
                // rounded background and no row sits above it.
                Text(
                    text = "合作与活动",
                    modifier = Modifier.padding(start = 18.dp, top = 16.dp, bottom = 12.dp),
                    color = Color(0xFF222222),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
                // The horizontal padding is applied before `fillMaxWidth`, so the Row fills what
                // is left inside it. `spacedBy` puts the 10dp gap only between the two images, not
                // at the edges.
                Row(
                    modifier = Modifier
                        .padding(horizontal = 18.dp)
                        .padding(bottom = 18.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Equal weights split the row width evenly and `aspectRatio` then sets each
                    // height from its width. With a 300dp sheet and no side insets: 300 − 32 − 36
                    // = 232, minus the 10dp gap gives 222, so each image is 111dp wide and about
                    // 87dp tall.
                    Image(
                        painter = painterResource(id = AppDrawables.img_partner_b),
                        contentDescription = "B级合伙人",
                        modifier = Modifier
                            .weight(1f)
                            .aspectRatio(1.2736843f)
                            .clickable {
                                if (isLoggedIn) {
                                    onCloseDrawer()
                                    WebViewActivity.start(
                                        context,
                                        "全民合伙人",
                                        "https://h5.example/#/package-my/pages/allPeoplePartner/allPeoplePartner?show=true",
                                        isShowTitle = true,
                                        darkTheme = true
                                    )
                                } else {
                                    onLoginRequired()
                                }
                            },
                        contentScale = ContentScale.FillBounds
                    )
                    Image(
                        painter = painterResource(id = AppDrawables.img_partner_a),
                        contentDescription = "A级合伙人",
                        modifier = Modifier
                            .weight(1f)
                            .aspectRatio(1.2736843f)
                            .clickable {
                                if (isLoggedIn) {
                                    onCloseDrawer()
                                    // Only context, title and URL are passed here, so
                                    // `isShowTitle`, `darkTheme` and the other options take the
                                    // defaults of `WebViewActivity.start`, unlike the B-level
                                    // partner page, which sets them.
                                    WebViewActivity.start(
                                        context,
                                        "A级合伙人",
                                        "https://h5.example/#/package-my/pages/APeoplePartner/APeoplePartner?goHome=1&show=true"
                                    )
                                } else {
                                    onLoginRequired()
                                }
                            },
                        contentScale = ContentScale.FillBounds
                    )
                }
            }

            // The final 24dp spacer leaves room below the last card when the list is scrolled
            // fully to the bottom.
            Spacer(modifier = Modifier.height(24.dp))
        }
    }
}
