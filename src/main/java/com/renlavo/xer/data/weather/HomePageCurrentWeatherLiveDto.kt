/*
 * Holds one live weather report read by Gson. Some keys come in two spellings that differ only in
 * letter case, such as adCode and adcode, and each spelling maps to its own field through
 * SerializedName.
 */
package com.renlavo.xer.data.weather

import com.google.gson.annotations.SerializedName

data class HomePageCurrentWeatherLiveDto(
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
    val reportTimeLegacy: String? = null
)
