// Stand-in for Play services' map renderer, which is absent under Robolectric: the map fragment hands
// out a GoogleMap at once, whose camera only keeps where it was last moved to.
package com.valtedor.app.driver.maps

import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import java.lang.reflect.Proxy

class StandInMapFragment : SupportMapFragment() {
    private var camera = CameraPosition(LatLng(0.0, 0.0), 2f, 0f, 0f)

    override fun getMapAsync(callback: OnMapReadyCallback) {
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate::class.java) { name, args ->
            if (name == "newLatLngZoom") ObjectWrapper.wrap(CameraPosition(args[0] as LatLng, args[1] as Float, 0f, 0f)) else null
        })
        // Play services hands the map over only once its renderer is ready, but here the callback
        // runs before getMapAsync returns, and animateCamera jumps at once instead of animating,
        // moving only to newLatLngZoom targets.
        callback.onMapReady(GoogleMap(proxy(IGoogleMapDelegate::class.java) { name, args ->
            when (name) {
                "getCameraPosition" -> camera
                "animateCamera", "moveCamera" -> {
                    ObjectWrapper.unwrap<Any>(args[0] as com.google.android.gms.dynamic.IObjectWrapper)
                        .let { if (it is CameraPosition) camera = it }
                    null
                }
                else -> null
            }
        }))
    }

    private fun <T> proxy(type: Class<T>, answer: (String, Array<Any?>) -> Any?): T =
        type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
            when (method.name) {
                "hashCode" -> 0
                "equals" -> false
                "toString" -> type.simpleName
                "asBinder" -> null
                else -> answer(method.name, args ?: arrayOf())
            }
        })
}
