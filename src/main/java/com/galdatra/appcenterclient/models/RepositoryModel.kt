package com.galdatra.appcenterclient.models

import androidx.annotation.Keep

/**
 * An entry of Apps.repositories; nothing reads its fields.
 */
@Keep
class RepositoryModel
