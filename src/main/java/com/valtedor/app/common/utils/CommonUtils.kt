/*
 * Process-wide state; MainActivity stores each location fix here.
 */
package com.valtedor.app.common.utils

import com.google.android.gms.maps.model.LatLng

object CommonUtils {
    /** The last location fix of this device, null until the first one. */
    var currentLocation: LatLng? = null
}
