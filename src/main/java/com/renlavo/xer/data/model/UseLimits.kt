/*
 * Gson maps the JSON keys daily_reset_time and times_used onto these two fields.
 */
package com.renlavo.xer.data.model

import com.google.gson.annotations.SerializedName

data class UseLimits(
    @SerializedName("daily_reset_time")
    val dailyResetTime: String,
    @SerializedName("times_used")
    val timesUsed:Int
)
