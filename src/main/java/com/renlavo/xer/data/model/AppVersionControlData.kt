package com.renlavo.xer.data.model

/**
 * 版本检查响应数据
 */
data class AppVersionControlData(
    val appVersionControl: AppVersionControl? = null,
    val flag: String? = null,
    val message: String? = null
)
