/*
 * Opens an email app from whichever activity is current. It asks the package manager for
 * activities in the email-app category, then launches the only match directly, offers a picker
 * dialog when there are several, or shows a toast when there are none. It does nothing when
 * currentActivity is null. The object is a () -> Unit, so it can be passed wherever a no-argument
 * callback is expected.
 */
package com.talsatro.perfectgym.util

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.talsatro.perfectgym.DI
import com.talsatro.perfectgym.R

object EmailClientOpener : () -> Unit {
    override fun invoke() {
        currentActivity?.let { activity ->
            val emailIntent = Intent(Intent.ACTION_MAIN)
            // ACTION_MAIN with CATEGORY_APP_EMAIL matches app entry points rather than a compose
            // screen, so the chosen app opens with no message drafted.
            emailIntent.addCategory(Intent.CATEGORY_APP_EMAIL)
            val packageManager = activity.applicationContext.packageManager
            val emailApps = packageManager.queryIntentActivities(emailIntent, 0)

            if (emailApps.size == 1) {
                val packageName = emailApps[0].activityInfo.packageName
                // getLaunchIntentForPackage gives null for a package with no launcher entry: nothing opens.
                packageManager.getLaunchIntentForPackage(packageName)?.let(activity::startActivity)
            } else if (emailApps.isNotEmpty()) {
                showEmailAppPicker(emailApps, packageManager, activity)
            } else if (emailApps.isEmpty()) {
                // Only reached when the query found no email app.
                Toast.makeText(activity, DI.translate(R.string.android_open_email_app_error), Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun showEmailAppPicker(emailApps: List<ResolveInfo>, pkgManager: PackageManager, activity: Activity) {
        // Each label is paired with its package name so that the row index the dialog returns
        // selects the matching package.
        val emailClientInfo = emailApps.map { resolveInfo ->
            Pair(resolveInfo.loadLabel(pkgManager).toString(), resolveInfo.activityInfo.packageName)
        }

        val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
        builder.apply {
            setTitle(R.string.android_choose_email_client)
            // which is the tapped row's index, and it follows the same order as the labels, so
            // emailClientInfo[which] is the app that was shown in that row.
            setItems(emailClientInfo.map { it.first }.toTypedArray(), DialogInterface.OnClickListener { dialog, which ->
                pkgManager.getLaunchIntentForPackage(emailClientInfo[which].second)?.let(activity::startActivity)
            })
        }
        val dialog: AlertDialog = builder.create()
        dialog.show()
    }
}
