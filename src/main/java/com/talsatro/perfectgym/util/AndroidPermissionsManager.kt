/*
 * Requests Android runtime permissions through RxPermissions on the current activity. Each
 * permission's result is mapped to a PermissionChange and pushed into the shared changeS relay. A
 * call made while no activity is tracked requests nothing.
 */
package com.talsatro.perfectgym.util

import androidx.fragment.app.FragmentActivity
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import com.tbruyelle.rxpermissions2.RxPermissions

object AndroidPermissionsManager : (List<Permission>) -> Unit, PermissionsPublisher {

    override val changeS: Relay<PermissionChange> = PublishRelay.create()

    override fun invoke(requestedPermissions: List<Permission>) {
        currentActivity?.let { currentActivity ->
            val permissionsManager = RxPermissions(currentActivity as FragmentActivity)
            val androidPermissions = requestedPermissions.map { it.key }.toTypedArray()
            // requestEach emits one result for each requested permission, so changeS gets one
            // change per permission.
            permissionsManager.requestEach(*androidPermissions)
                .map { it.change }
                .subscribeForever(changeS)
        }
    }
}
