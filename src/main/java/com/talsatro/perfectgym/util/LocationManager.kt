/*
 * Bridges the fused location provider to an Rx relay. requestLocationUpdates registers a
 * high-accuracy callback for the current activity, and each result is pushed to locationS as a
 * Location. cancelLocationUpdates unregisters that same callback, which is why the client and the
 * callback are kept in fields. Cancelling with no active request only clears the fields. A
 * PublishRelay keeps no last value, so subscribers receive only the fixes that arrive after they
 * subscribe.
 */
package com.talsatro.perfectgym.util

import com.talsatro.perfectgym.data.Location
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.jakewharton.rxrelay2.PublishRelay
import java.util.concurrent.TimeUnit

object LocationManager : LocationPublisher, LocationRequester {
    /**
     * A relay never completes or errors, so subscribers stay attached across request and cancel
     * cycles.
     */
    override val locationS: PublishRelay<Location> = PublishRelay.create()

    private var locationCallback: LocationCallback? = null
    private var locationProviderClient: FusedLocationProviderClient? = null

    private const val UPDATE_INTERVAL_IN_SECONDS = 15L

    override fun requestLocationUpdates() {
        // With no current activity the call returns without registering anything.
        val activity = currentActivity ?: return

        val callback = object : LocationCallback() {
            override fun onLocationResult(result: LocationResult) {
                // Only the newest fix in a batch is published, and earlier fixes in the same
                // result are dropped.
                val lastLocation = result.locations.last()
                locationS.accept(Location(lastLocation.latitude, lastLocation.longitude))
            }
        }

        val locationRequest = LocationRequest.create().apply {
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            // The interval is set in milliseconds: 15 seconds becomes 15000.
            interval = TimeUnit.SECONDS.toMillis(UPDATE_INTERVAL_IN_SECONDS)
        }

        locationProviderClient = LocationServices.getFusedLocationProviderClient(activity).apply {
            requestLocationUpdates(locationRequest, callback, null)
        }
        locationCallback = callback
    }

    override fun cancelLocationUpdates() {
        locationCallback?.let {
            locationProviderClient?.removeLocationUpdates(it)
        }
        locationProviderClient = null
        locationCallback = null
    }
}
