/*
 * Holds app version details as nullable strings; every field defaults to null when omitted.
 */
package com.renlavo.xer.data.model

data class AppVersionControl(
    val download: String? = null,
    val forceUpdates: String? = null,
    val platformType: String? = null,
    val productName: String? = null,
    val versionNumber: String? = null,
    val versionUpdateDescription: String? = null
)
