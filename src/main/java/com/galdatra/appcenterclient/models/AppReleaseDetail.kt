/*
 * Immutable record of one app release: its app identity, version numbers, size, platform needs,
 * download and install links, and the destinations and distribution groups it was sent to.
 */
package com.galdatra.appcenterclient.models

import androidx.annotation.Keep
import java.math.BigInteger
import java.util.Date

@Keep
data class AppReleaseDetail(
    val app_name: String,
    val app_display_name: String,
    val app_os: String,
    val app_icon_url: String,
    val origin: String,
    val id: BigInteger,
    val version: BigInteger,
    val short_version: String,
    val size: BigInteger,
    val min_os: Double,
    val android_min_api_level: BigInteger,
    val device_family: String,
    val bundle_identifier: String,
    val fingerprint: String,
    val uploaded_at: Date,
    val download_url: String,
    val install_url: String,
    val enabled: Boolean,
    val release_notes: String?,
    val package_hashes: List<String>,
    val destinations: List<Destinations>,
    val destination_type: String,
    val distribution_groups: List<Distribution_groups>
)
