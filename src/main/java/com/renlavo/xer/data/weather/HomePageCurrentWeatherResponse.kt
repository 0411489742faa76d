/*
 * Gson maps a current-weather JSON payload onto this class, and a missing key leaves its field
 * null. The same live reading can come as one object under "live" or "weatherInfo", or as a list
 * under "lives", and this class does not pick between them.
 */
package com.renlavo.xer.data.weather

import com.google.gson.annotations.SerializedName

/**
 * Keys that differ only in case, such as "adCode" and "adcode" or "windPower" and "windpower", are
 * separate JSON keys, so each spelling gets its own property, and both are kept when both are
 * present.
 */
data class HomePageCurrentWeatherResponse(
    @SerializedName("adCode")
    val adCode: String? = null,
    @SerializedName("adcode")
    val adcode: String? = null,
    @SerializedName("city")
    val city: String? = null,
    @SerializedName("weather")
    val weather: String? = null,
    @SerializedName("weatherText")
    val weatherText: String? = null,
    @SerializedName("temperature")
    val temperature: String? = null,
    @SerializedName("temperatureC")
    val temperatureC: String? = null,
    @SerializedName("humidity")
    val humidity: String? = null,
    @SerializedName("windDirection")
    val windDirection: String? = null,
    @SerializedName("winddirection")
    val windDirectionLegacy: String? = null,
    @SerializedName("windPower")
    val windPower: String? = null,
    @SerializedName("windpower")
    val windPowerLegacy: String? = null,
    @SerializedName("reportTime")
    val reportTime: String? = null,
    @SerializedName("reporttime")
    val reportTimeLegacy: String? = null,
    @SerializedName("live")
    val live: HomePageCurrentWeatherLiveDto? = null,
    @SerializedName("weatherInfo")
    val weatherInfo: HomePageCurrentWeatherLiveDto? = null,
    @SerializedName("lives")
    val lives: List<HomePageCurrentWeatherLiveDto>? = null,
)
