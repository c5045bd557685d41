/*
 * Holds one app release record: build and version metadata, download links, package hashes,
 * destinations and distribution groups, plus three mutable status flags that start false.
 */
package com.galdatra.appcenterclient.models

import androidx.annotation.Keep

/**
 * Keep stops R8 or ProGuard from removing or renaming this class and its members; the var
 * properties are constructor properties, so changing them also changes equals and hashCode.
 */
@Keep
data class AppDetail(
    val app_name: String,
    var app_display_name: String,
    val app_os: String,
    val app_icon_url: String,
    val is_external_build: Boolean,
    val origin: String,
    val id: Int,
    val version: Int,
    val short_version: String,
    val size: Int,
    val min_os: Double,
    val android_min_api_level: Int,
    val device_family: String,
    var bundle_identifier: String,
    val fingerprint: String,
    val uploaded_at: String,
    var download_url: String,
    val install_url: String,
    val enabled: Boolean,
    var release_notes: String?,  // Could be null
    val package_hashes: List<String>,
    val destinations: List<Destinations>,
    val destination_type: String,
    val distribution_groups: List<Distribution_groups>,
    var isExpanded: Boolean = false,
    var isDownloading: Boolean = false,
    var isInstalled: Boolean = false
)
