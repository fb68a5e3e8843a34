/*
 * Declares the contracts through which the app reaches platform services: permissions, location
 * updates, string translation, app review, alerts and QR codes. It also declares the permission
 * and lifecycle enums they use.
 */
package com.talsatro.perfectgym.util

import android.Manifest
import com.jakewharton.rxrelay2.Relay
import com.talsatro.perfectgym.appmodel.AppReview
import com.talsatro.perfectgym.appmodel.ShowAlert
import com.talsatro.perfectgym.data.GenerateQrCodeResponse
import com.talsatro.perfectgym.data.Location
import io.reactivex.Observable
import io.reactivex.Single
import org.threeten.bp.Instant

/** key: the Android permission name. */
enum class Permission(val key: String) {
    LOCATION_FINE(Manifest.permission.ACCESS_FINE_LOCATION),
    CAMERA(Manifest.permission.CAMERA)
}

interface PermissionsPublisher {
    /**
     * A Relay, so its holder can both push changes and observe them.
     */
    val changeS: Relay<PermissionChange>
}

interface LocationPublisher {
    val locationS: Observable<Location>
}

interface LocationRequester {
    fun requestLocationUpdates()
    fun cancelLocationUpdates()
}

/** A string resource (a plural one when quantity is given) formatted with formatArgs. */
interface Translator {
    operator fun invoke(textId: Int, quantity: Int?, vararg formatArgs: Any): String
}

interface AppEvaluator {
    fun evaluate(command: AppReview)
}

/**
 * A plain function type, so any lambda taking a ShowAlert can serve.
 */
typealias AlertPresenter = (ShowAlert) -> Unit

interface QrCodeUtils {
    fun generateEmergencyQrCode(id: Long, time: Instant, addEndLine: Boolean): Single<GenerateQrCodeResponse>
}

/**
 * One value per Activity lifecycle callback, in the order Android calls them.
 */
enum class LifecycleCallbackType { CREATE, START, RESUME, PAUSE, STOP, DESTROY }
