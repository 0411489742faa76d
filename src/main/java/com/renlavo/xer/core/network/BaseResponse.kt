/*
 * Generic reply envelope; Gson fills code from httpCode or code, and msg from message or msg.
 */
package com.renlavo.xer.core.network

import com.google.gson.annotations.SerializedName

data class BaseResponse<out T>(
    @SerializedName(value = "httpCode", alternate = ["code"])
    val code: Int,
    @SerializedName(value = "message", alternate = ["msg"])
    val msg: String,
    val data: T,
)
