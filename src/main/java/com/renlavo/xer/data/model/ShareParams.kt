package com.renlavo.xer.data.model

/**
 * 分享参数
 */
data class ShareParams(
    val provider: String = "",
    val scene: String = "",
    val type: Int = 0,
    val imageUrl: String = "",
    val title: String = "",
    val description: String? = null,
    val miniProgram: MiniProgramParams? = null,
    val targetUrl: String? = null,
    val url: String? = null,
    val webUrl: String? = null
)
