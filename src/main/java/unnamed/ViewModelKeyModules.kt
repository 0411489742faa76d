/*
 * Each object here holds no state and exposes one static provide() that returns the constant true;
 * @JvmStatic lets Java callers reach it on the class directly, without going through INSTANCE.
 * None of these objects depends on another, so they can be called in any order.
 */
package unnamed

/*
 * The view model key modules named by XerHiltComponents.getViewModelKeys(): each provide() is the
 * value stored under the view model's class name in the key map, true meaning "this class is built
 * by the view model component" (what Hilt's <ViewModel>_HiltModules.KeyModule provides).
 */

object AgentViewModelKeyModule { @JvmStatic fun provide(): Boolean = true }

/**
 * provide() takes no arguments and builds nothing, so any number of calls gives the same true.
 */
object AllFollowsViewModelKeyModule { @JvmStatic fun provide(): Boolean = true }

object AppUpdateViewModelKeyModule { @JvmStatic fun provide(): Boolean = true }

object HomeDrawerWeatherViewModelKeyModule { @JvmStatic fun provide(): Boolean = true }

object LocationPickerViewModelKeyModule { @JvmStatic fun provide(): Boolean = true }

object LoginViewModelKeyModule { @JvmStatic fun provide(): Boolean = true }

object MallViewModelKeyModule { @JvmStatic fun provide(): Boolean = true }

object MineViewModelKeyModule { @JvmStatic fun provide(): Boolean = true }

object NoteDetailViewModelKeyModule { @JvmStatic fun provide(): Boolean = true }

object NotificationSettingsViewModelKeyModule { @JvmStatic fun provide(): Boolean = true }

object PersonalizedSettingsViewModelKeyModule { @JvmStatic fun provide(): Boolean = true }

object PublishCommentViewModelKeyModule { @JvmStatic fun provide(): Boolean = true }

object PublishPostViewModelKeyModule { @JvmStatic fun provide(): Boolean = true }

object PublishTopicViewModelKeyModule { @JvmStatic fun provide(): Boolean = true }

object PublishVideoViewModelKeyModule { @JvmStatic fun provide(): Boolean = true }

/**
 * StarZoneSearch and StarZone each get their own object, so each class name gets its own entry.
 */
object StarZoneSearchViewModelKeyModule { @JvmStatic fun provide(): Boolean = true }

object StarZoneViewModelKeyModule { @JvmStatic fun provide(): Boolean = true }

object TopicDetailViewModelKeyModule { @JvmStatic fun provide(): Boolean = true }

object TopicSelectionViewModelKeyModule { @JvmStatic fun provide(): Boolean = true }

object UserProfileViewModelKeyModule { @JvmStatic fun provide(): Boolean = true }

object VerifyCodeViewModelKeyModule { @JvmStatic fun provide(): Boolean = true }

object VideoViewModelKeyModule { @JvmStatic fun provide(): Boolean = true }

/**
 * Xiedou, XiedouDescription and XiedouTransaction are three separate entries; the shared prefix
 * does not merge them.
 */
object XiedouDescriptionViewModelKeyModule { @JvmStatic fun provide(): Boolean = true }

object XiedouTransactionViewModelKeyModule { @JvmStatic fun provide(): Boolean = true }

/**
 * A provide() returning false would reverse, for that class, the meaning described above.
 */
object XiedouViewModelKeyModule { @JvmStatic fun provide(): Boolean = true }
