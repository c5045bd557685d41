/*
 * Holds user profile fields as read-only values, and fields named as dates stay unparsed strings.
 */
package com.galdatra.appcenterclient.models

import androidx.annotation.Keep

@Keep
data class User (
    val id: String,
    val display_name: String,
    val email: String,
    val name: String,
    val avatar_url: String,
    val can_change_password: Boolean,
    val created_at: String,
    val origin: String,
    val next_nps_survey_date: String,
    val feature_flags: List<String>,
    val is_microsoft_internal: Boolean
)
