/*
 * Carries a business error code alongside its message and optional cause.
 */
package com.renlavo.xer.core.network

class ApiException(
    val code: Int,
    override val message: String,
    override val cause: Throwable? = null,
) : RuntimeException(message, cause)
