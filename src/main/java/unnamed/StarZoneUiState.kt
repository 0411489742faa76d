/*
 * Immutable screen state with defaults: the selected tab, refresh and error flags, three section
 * sub-states, and interest-selection panel data.
 */
package unnamed

data class StarZoneUiState(
  val selectedTab: Int = 0,
  val isRefreshing: Boolean = false,
  val error: String? = null,
  val plaza: PlazaState = PlazaState(),
  val topic: TopicFilterState = TopicFilterState(),
  val follow: FollowState = FollowState(),
  // 兴趣选择面板
  val showInterestSelection: Boolean = false,
  val interestTags: List<String> = emptyList(),
) : UiState
