/*
 * Starts an app-rating flow of the requested kind. InApp asks the Play Core review manager for a
 * review flow and launches it on the current activity. InStore logs an event, then opens the store
 * listing, falls back to the web listing, and shows a toast if neither can be opened.
 */
package com.talsatro.perfectgym.util

import android.app.Application
import android.content.Intent
import android.net.Uri
import com.talsatro.perfectgym.DI
import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.appmodel.AppReview
import com.google.android.play.core.review.ReviewManagerFactory

class AppEvaluatorImpl(
    val application: Application
) : AppEvaluator {

    private val logger: RateAppEventLogger = DI.provideRateAppLogger()

    override fun evaluate(command: AppReview) = when (command) {
        AppReview.InApp -> openInAppReview()
        AppReview.InStore -> openStoreReview()
    }

    private fun openInAppReview() {
        val manager = ReviewManagerFactory.create(application) // Google Play Core lib
        // If the request fails, or no activity is tracked when it completes, nothing is shown and
        // nothing is reported.
        manager.requestReviewFlow()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    currentActivity?.let { activity ->
                        manager.launchReviewFlow(activity, task.result)
                    }
                }
            }
    }

    private fun openStoreReview() {
        val uri = Uri.parse("market://details?id=${application.packageName}")
        val intent = uri.getIntent()


        val uriFallback = Uri.parse("https://play.google.com/store/apps/details?id=${application.packageName}")
        val intentFallback = uriFallback.getIntent()

        // The event is logged before any target is checked, so it is logged even when only the
        // toast appears.
        logger.logEvent(RateAppEvent.StoreOpened)

        // queryIntentActivities checks that some activity handles the intent before startActivity,
        // which would otherwise throw ActivityNotFoundException.
        if (application.packageManager.queryIntentActivities(intent, 0).size > 0) {
            application.startActivity(intent)
        } else if (application.packageManager.queryIntentActivities(intentFallback, 0).size > 0) {
            application.startActivity(intentFallback)
        } else {
            application.showToast(DI.translate(R.string.android_cant_rate_app_message), true)
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because these intents are started from the Application
     * context, not from an activity. NO_HISTORY keeps the opened page out of the back stack.
     */
    private fun Uri.getIntent() = Intent(Intent.ACTION_VIEW, this)
        .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                Intent.FLAG_ACTIVITY_NEW_TASK)
}
