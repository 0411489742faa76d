/*
 * Groups platform and version fields as nullable strings, each defaulting to null.
 */
package com.renlavo.xer.data.model

data class AppVersionControlRequest(
    val platformType: String? = null,
    val versionNumber: String? = null,
    val versionPlatform: String? = null
)
