/*
 * At the boundary, 999 gives "999 m" and 1000 gives "1.0 km"; the decimal separator follows the
 * default locale.
 */
package com.valtedor.app.common.utils

import java.util.Locale

/**
 * Formats a distance in metres: below a kilometre in metres ("850 m"), else in kilometres with one
 * decimal ("12.4 km").
 */
object DistanceFormatter {
    fun format(meters: Int): String =
        if (meters < 1000) "$meters m"
        else String.format(Locale.getDefault(), "%.1f km", meters / 1000.0)
}
