// Stand-in for RxPermissions (not served by any registry here): asks the system through the
// activity's ActivityResultRegistry and emits one Permission per name; granted ones at once.
package com.tbruyelle.rxpermissions2

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import android.content.pm.PackageManager.PERMISSION_GRANTED as OK

/**
 * Lacks the shouldShowRequestPermissionRationale field of the RxPermissions class.
 */
data class Permission(val name: String, val granted: Boolean)

class RxPermissions(private val activity: FragmentActivity) {
    fun requestEach(vararg names: String): Observable<Permission> = Observable.defer {
        val (had, asked) = names.partition { ContextCompat.checkSelfPermission(activity, it) == OK }
        Observable.fromIterable(had.map { Permission(it, true) }).concatWith(
            if (asked.isEmpty()) Observable.empty() else Observable.create { e ->
                lateinit var l: ActivityResultLauncher<Array<String>>
                // The answer comes in onRequestPermissionsResult, which the registry dispatches here.
                l = activity.activityResultRegistry.register("rxp${n++}", RequestMultiplePermissions()) { r ->
                    l.unregister()
                    asked.forEach { e.onNext(Permission(it, r[it] == true)) }
                    e.onComplete()
                }
                e.setCancellable { l.unregister() }
                l.launch(asked.toTypedArray())
            })
    }

    private companion object { var n = 0 }
}
