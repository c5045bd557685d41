/*
 * Immutable record of three strings; @Keep keeps code shrinking from renaming its fields.
 */
package com.galdatra.appcenterclient.models

import androidx.annotation.Keep

@Keep
data class Destinations(
    val id: String,
    val name: String,
    val destination_type: String
)
