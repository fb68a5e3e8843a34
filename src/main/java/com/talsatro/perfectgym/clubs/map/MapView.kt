/*
 * Extension functions that convert between Google Maps types and the app's Location and
 * LocationArea. They also compute a zoom level for a radius and turn camera-idle callbacks into an
 * Rx stream.
 */
package com.talsatro.perfectgym.clubs.map

import com.talsatro.perfectgym.data.Location
import com.talsatro.perfectgym.data.LocationArea
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.VisibleRegion
import io.reactivex.Observable

// Zoom level at which the circle's radius fits, with level 16 matching a 500 m radius
fun GoogleMap.calculateZoomLevel(latLng: LatLng, radiusMeters: Double): Float {
    val circleOptions = CircleOptions().center(LatLng(latLng.latitude, latLng.longitude)).radius(radiusMeters)
    // The circle is drawn only to read back its radius and is removed before returning.
    val circle = addCircle(circleOptions)
    // Each doubling of the radius lowers the zoom by one, so 1000 m gives 16 - log2(2) = 15 and
    // 250 m gives 17.
    val zoomLevel = (16 - Math.log(circle.radius / 500) / Math.log(2.0)).toFloat()
    circle.remove()
    return zoomLevel
}

fun GoogleMap.getCameraIdleEvents(): Observable<Unit> {
    // The map holds a single camera-idle listener, so each new subscription replaces the previous
    // one's, and the stream never completes.
    return Observable.create { emitter ->
        this.setOnCameraIdleListener { emitter.onNext(Unit) }
    }
}

fun VisibleRegion.getArea(): LocationArea {
    latLngBounds.apply {
        // The southwest and northeast corners are passed in that order.
        return LocationArea(southwest.getLocation(), northeast.getLocation())
    }
}

fun Location.getLatLng() = LatLng(latitude, longitude)

private fun LatLng.getLocation() = Location(latitude, longitude)
