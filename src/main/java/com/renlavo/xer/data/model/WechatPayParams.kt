/*
 * Holds seven nullable strings; `package` needs backticks as a Kotlin keyword.
 */
package com.renlavo.xer.data.model

data class WechatPayParams(
    val appid: String?,
    val partnerid: String?,
    val prepayid: String?,
    val noncestr: String?,
    val timestamp: String?,
    val sign: String?,
    val `package`: String?
)
