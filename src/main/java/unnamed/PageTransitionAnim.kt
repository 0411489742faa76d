package unnamed

import com.renlavo.xer.R

/**
 * The activity transitions of WebViewActivity: a page slides in from the right when started
 * (START_ENTER_ANIM), the page below stays in place (ENTER_ANIM), and a closing page slides out to
 * the right (EXIT_ANIM).
 */
object PageTransitionAnim {
    val START_ENTER_ANIM: Int = R.anim.mine_page_slide_in_right
    val ENTER_ANIM: Int = R.anim.mine_page_stay
    val EXIT_ANIM: Int = R.anim.mine_page_slide_out_right
}
