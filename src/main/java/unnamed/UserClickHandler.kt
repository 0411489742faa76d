/*
 * Click callback that passes the user's id to onReportUser and does nothing when the id is null.
 */
package unnamed

import com.renlavo.xer.data.model.TopicRefUser

class UserClickHandler(
    private val user: TopicRefUser,
    private val onReportUser: (Int) -> Unit
) : () -> Unit { fun reportUserId() {
        val userId = user.userId
        if (userId != null) {
            onReportUser(userId)
        }
    }
 override fun invoke() = reportUserId() }
