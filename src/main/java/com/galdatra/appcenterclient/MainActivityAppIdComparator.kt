/*
 * Orders apps by ascending id using the ids' natural ordering.
 */
package com.galdatra.appcenterclient

import com.galdatra.appcenterclient.models.Apps

class MainActivityAppIdComparator: Comparator<Apps> {
    override fun compare(a: Apps, b: Apps): Int = compareValues(a.id, b.id)
}
