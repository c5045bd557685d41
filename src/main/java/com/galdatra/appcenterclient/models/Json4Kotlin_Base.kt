/*
 * Bundles a User, a list of Apps and a CSRF token string into one read-only value.
 */
package com.galdatra.appcenterclient.models

import androidx.annotation.Keep

@Keep
data class Json4Kotlin_Base (
    val user: User,
    val apps: List<Apps>,
    val csrfToken: String
)
