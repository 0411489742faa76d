package unnamed

import com.renlavo.xer.data.model.PartnerMessageItem

/**
 * The defaults describe an idle state with no data; a null error means none.
 */
data class HomeDrawerWeatherUiState(
    val isLoading: Boolean = false,
    val city: String = "",
    val weatherText: String = "",
    val temperatureC: String = "",
    val isStale: Boolean = false,
    val partnerMessages: List<PartnerMessageItem> = emptyList(),
    val error: String? = null,
    // The drawer header that MainDrawerContentLambda reads from this state (user, membership,
    // partner level entries).
    val name: String = "",
    val phone: String = "",
    val code: String = "",
    val isMember: Boolean = false,
    val levels: List<String> = emptyList()
)
