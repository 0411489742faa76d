/*
 * Gathers drawable ids, small composable lambdas and colour values into singleton objects, so
 * screens refer to them by name rather than through R. Most members are plain Int resource ids,
 * and several objects expose the same drawable under different names. AppIcons, NavIcons and
 * BackIcons return @Composable lambdas that a caller drops into a slot such as IconButton content
 * or a top bar. IconCatalog returns Material vector icons, and ThemeColors returns fixed Color
 * values. Nothing here holds state beyond these constants.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowBackIosNew
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.renlavo.xer.R

/**
 * Drawable ids the screens read by name. Several names that mean the same picture share one
 * resource (the backs, the default avatars, the like hearts).
 */
object AppDrawables {
    /**
     * Each value is an Int resource id that only turns into a picture when a caller loads it, for
     * example with painterResource. Changing one alias line below moves only that name, and the
     * other names for the same picture keep the old resource.
     */
    val agentHomeBackground = R.drawable.bg_agent_home
    val avatarPlaceholder = R.drawable.ic_default_avatar
    /**
     * avatarPlaceholder, defaultAvatar and ic_default_avatar all point to one id. Replacing the
     * drawable file therefore changes every screen that uses any of these names.
     */
    val defaultAvatar = R.drawable.ic_default_avatar
    val ic_default_avatar = R.drawable.ic_default_avatar
    /**
     * back, backArrow, icBack and ic_back all share ic_back. backArrowSecondary is the only back
     * arrow with a separate resource.
     */
    val back = R.drawable.ic_back
    val backArrow = R.drawable.ic_back
    val backArrowSecondary = R.drawable.ic_back_secondary
    val icBack = R.drawable.ic_back
    val ic_back = R.drawable.ic_back
    val bg_plus_member = R.drawable.bg_plus_member
    /**
     * The share-sheet action icons all come from the ic_share_ prefix. The plain editIcon and
     * deleteIcon further down are different drawables from editImage and deleteImage.
     */
    val buyImage = R.drawable.ic_share_buy
    val collectImage = R.drawable.ic_share_collect
    val contactLandlordImage = R.drawable.ic_share_contact_landlord
    val copyLinkImage = R.drawable.ic_share_copy_link
    val deleteImage = R.drawable.ic_share_delete
    val dislikeImage = R.drawable.ic_share_dislike
    val editImage = R.drawable.ic_share_edit
    val generateShareImage = R.drawable.ic_share_generate_image
    val saveToAlbum = R.drawable.ic_share_save_album
    val speedImage = R.drawable.ic_share_speed
    val comment = R.drawable.ic_comment
    val deleteIcon = R.drawable.ic_delete
    val editIcon = R.drawable.ic_edit
    val favorite = R.drawable.ic_favorite
    val favoriteFilled = R.drawable.ic_favorite_filled
    val icLike = R.drawable.ic_like
    val like = R.drawable.ic_like
    /**
     * The filled heart comes from ic_like_selected, not from a resource named "filled".
     * favoriteFilled, by contrast, does have its own _filled drawable.
     */
    val likeFilled = R.drawable.ic_like_selected
    val icVideo = R.drawable.ic_video
    val videoIcon = R.drawable.ic_video
    val ic_arrow_right = R.drawable.ic_arrow_right
    val ic_bean_recharge = R.drawable.ic_bean_recharge
    val ic_collapse = R.drawable.ic_collapse
    val ic_expand = R.drawable.ic_expand
    val ic_customer_service = R.drawable.ic_customer_service
    val ic_feedback = R.drawable.ic_feedback
    val ic_gift_card_verify = R.drawable.ic_gift_card_verify
    val ic_invite_code = R.drawable.ic_invite_code
    val ic_join_us = R.drawable.ic_join_us
    val ic_message = R.drawable.ic_message
    val ic_settings = R.drawable.ic_settings
    val ic_watch_history = R.drawable.ic_watch_history
    val img_partner_a = R.drawable.img_partner_a
    val img_partner_b = R.drawable.img_partner_b
    val publishImageText = R.drawable.ic_publish_image_text
    val publishTopic = R.drawable.ic_publish_topic
    val publishVideo = R.drawable.ic_publish_video
    val share = R.drawable.ic_share
    val updateDialogHeader = R.drawable.bg_update_dialog_header
}

/** Icons of the comment bar, comment rows and the share sheet. */
object IconResources {
    /**
     * The like ids here are the same R ids as in AppDrawables, so both objects show the same
     * picture.
     */
    val close = R.drawable.ic_close
    val emoji = R.drawable.ic_emoji
    val ic_image = R.drawable.ic_image
    val image = R.drawable.ic_image
    val ic_like = R.drawable.ic_like
    val like = R.drawable.ic_like
    val likeFilled = R.drawable.ic_like_selected
    val ic_reply = R.drawable.ic_reply
    val moments = R.drawable.ic_wechat_moments
    val weChatFriend = R.drawable.ic_wechat_friend
    val play = R.drawable.ic_play
    val videoIcon = R.drawable.ic_video
}

/** Images: avatars, the share thumbnail (a bitmap), logos. */
object ImageResources {
    val defaultAvatar = R.drawable.ic_default_avatar
    val defaultThumb = R.drawable.default_thumb
    val ic_back = R.drawable.ic_back
    val mallLogo = R.drawable.ic_mall_logo
    val phoneIcon = R.drawable.ic_phone
}

/** Icons of the agent page's video-generation entries. */
object DrawableIds {
    val frameToVideo = R.drawable.ic_frame_to_video
    val imageToVideo = R.drawable.ic_image_to_video
    val textToVideo = R.drawable.ic_text_to_video
    val myWorks = R.drawable.ic_my_works
    val search = R.drawable.ic_search
}

/** The playback-speed badge of the video feed. */
object Drawables {
    val speedBadgeBackground = R.drawable.bg_speed_badge
    val speedLockIcon = R.drawable.ic_speed_lock
    val speedLockedIcon = R.drawable.ic_speed_locked
}

/** Top bar pieces of the account security page. */
object AppIcons {
    /**
     * Points at the nested TopBar object, so AppIcons.topBar.title() and AppIcons.TopBar.title()
     * reach the same functions.
     */
    val topBar = TopBar

    object TopBar {
        /**
         * Each call returns a new lambda holding a fixed title text. The caller invokes it inside
         * its own composable scope.
         */
        fun title(): @Composable () -> Unit = {
            Text(text = "账号与安全", color = Color.Black, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }

        /**
         * Uses Image rather than Icon, so the drawable keeps its own colours and is not tinted
         * with the surrounding content colour.
         */
        fun backIcon(): @Composable () -> Unit = {
            Image(painter = painterResource(id = R.drawable.ic_back), contentDescription = "返回")
        }
    }
}

/** Navigation icons given as IconButton content. */
object NavIcons {
    object Back {
        fun icon(): @Composable () -> Unit = {
            Image(painter = painterResource(id = R.drawable.ic_back), contentDescription = "返回")
        }
    }
}

/** The back arrow given as IconButton content. */
object BackIcons {
    /**
     * The Box has no size modifier, so it wraps the image and only centres it within whatever
     * space the caller's slot gives.
     */
    fun backArrow(): @Composable () -> Unit = {
        Box(modifier = Modifier, contentAlignment = Alignment.Center) {
            Image(painter = painterResource(id = R.drawable.ic_back), contentDescription = "返回")
        }
    }
}

/** Vector icons by name. */
object IconCatalog {
    val back = Back

    object Back {
        /**
         * icon() is the auto-mirrored arrow, which flips in right-to-left layouts. iconAlt() gives
         * the chevron-style variant.
         */
        fun icon(): ImageVector = Icons.AutoMirrored.Filled.ArrowBack
        fun iconAlt(): ImageVector = Icons.Filled.ArrowBackIosNew
    }
}

/** Text and accent colours of the star zone pages. */
object ThemeColors {
    /**
     * The values are ARGB literals with a fully opaque FF alpha. Each call builds a new Color,
     * which is cheap because Color is an inline value class.
     */
    fun primaryColor(): Color = Color(0xFFFB4164)
    fun titleColor(): Color = Color(0xFF222222)
    fun textColor(): Color = Color(0xFF666666)
    fun mutedColor(): Color = Color(0xFF999999)
    fun captionTextColor(): Color = Color(0xFFB2B2B2)
}
