package com.renlavo.xer.data.model

/**
 * 小程序参数
 */
data class MiniProgramParams(
    val id: String = "",
    val path: String = "",
    val type: Int = 0,
    val webUrl: String = ""
)
