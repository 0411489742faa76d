/*
 * Holds one partner message mapped by Gson from JSON keys of the same names; every field is
 * nullable and defaults to null.
 */
package com.renlavo.xer.data.model

import com.google.gson.annotations.SerializedName

data class PartnerMessageItem(
    @SerializedName("changeCommiss") val changeCommiss: String? = null,
    @SerializedName("createTime") val createTime: Long? = null,
    @SerializedName("messageType") val messageType: Int? = null,
    @SerializedName("phone") val phone: String? = null,
    @SerializedName("userId") val userId: Long? = null
)
