package unnamed

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import java.net.URLEncoder
import timber.log.Timber

/**
 * Opens the homestay (house) pages, which live in the travel app reached through its
 * `exampletravel://open` link (the same link the web bridge's roomShare opens).
 */
object HomestayNavigator {

    object HouseDetailLauncher {
        /**
         * With [ahrId], the house's detail page; without, the travel app's own start page.
         */
        fun open(context: Context, ahrId: String? = null) {
            val link = if (ahrId.isNullOrBlank()) {
                "exampletravel://open"
            } else {
                val encodedDate = URLEncoder.encode("[]", "UTF-8")
                val path = "/package-index/pages/detail/detail%3Fid=$ahrId%26date=$encodedDate"
                "exampletravel://open?appUrl={\"url\":\"$path\",\"isLogin\":true}"
            }
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Timber.w(e, "No app for %s", link)
                Toast.makeText(context, "未安装民宿应用", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
