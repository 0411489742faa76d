/*
 * Holds a Gson-mapped result of an open request: a flag, an order id and a message.
 */
package com.renlavo.xer.data.model

import com.google.gson.annotations.SerializedName

data class OpenXieDouData(
    @SerializedName("flag")
    val flag: Int,
    @SerializedName("orderId")
    val orderId: String,
    /** 提示文案 */
    @SerializedName("message")
    val message: String,
)
