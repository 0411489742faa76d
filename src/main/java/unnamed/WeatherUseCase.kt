package unnamed

import javax.inject.Inject

/**
 * 天气用例
 */
class WeatherUseCase @Inject constructor(
    private val repository: WeatherRepository
) {
    /**
     * 获取天气信息
     */
    suspend fun fetchWeather(forceRefresh: Boolean) = repository.getWeather(forceRefresh)
}
