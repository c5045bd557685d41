/*
 * Immutable id and name pair; @Keep preserves its field names through code shrinking.
 */
package com.galdatra.appcenterclient.models

import androidx.annotation.Keep

@Keep
data class Distribution_groups(
    val id: String,
    val name: String
)
