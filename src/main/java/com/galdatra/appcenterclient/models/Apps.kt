/*
 * Immutable record describing one app: its ids, names, platform, timestamps, repositories, member
 * permissions and feature flags.
 */
package com.galdatra.appcenterclient.models

import androidx.annotation.Keep

@Keep
data class Apps(val id: String, val app_secret: String, val description: String, val display_name: String,
                val name: String, val os: String, val platform: String, val origin: String,
                val icon_url: String, val created_at: String, val updated_at: String, val release_type: String,
                val repositories: List<RepositoryModel>, val member_permissions: List<String>,
                val icon_source: String, val feature_flags: List<String>)
