/*
 * Shows a non-cancelable alert dialog built from an inflated layout, with one of three description
 * texts and two buttons. Button clicks are throttled, mapped to RateNow or RateLater and pushed
 * into the events relay for subscribers. The caller drives the dialog only through render: a null
 * state hides it and a non-null state sets the translated text and shows it. dismiss is separate
 * from hiding and ends the dialog.
 */
package com.talsatro.perfectgym.classes.rating

import android.content.Context
import android.view.LayoutInflater
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.talsatro.perfectgym.DI
import com.talsatro.perfectgym.PGView
import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.databinding.DialogRateAppBinding
import com.talsatro.perfectgym.util.subscribeForever
import com.talsatro.perfectgym.util.throttledClicks
import com.jakewharton.rxrelay2.PublishRelay

class RateAppDialog(val context: Context) : PGView<RateAppDialog.State, RateAppDialog.Event> {
    override val events: PublishRelay<Event> = PublishRelay.create<Event>()
    private val dialogBinding = DialogRateAppBinding.inflate(LayoutInflater.from(context))

    /**
     * Because the dialog is not cancelable, back presses and outside taps leave it open, so it
     * closes only through render(null) or dismiss.
     */
    private val dialog = AlertDialog.Builder(context, R.style.BaseDialogTheme)
        .setView(dialogBinding.root)
        .setCancelable(false)
        .create()

    init {
        dialogBinding.rateAppDialogRateLaterButton.throttledClicks()
            .map { Event.RateLater }
            .subscribeForever(events)
        dialogBinding.rateAppDialogRateNowButton.throttledClicks()
            .map { Event.RateNow }
            .subscribeForever(events)
    }

    override fun render(state: State?) {
        if (state == null) {
            // hide keeps the dialog instance, so a later non-null state can show the same dialog
            // again.
            dialog.hide()
        } else {
            dialogBinding.rateAppDialogDescription.text = DI.translate(state.description)
            dialog.show()
        }
    }

    fun dismiss() {
        dialog.dismiss()
    }

    /**
     * Each state carries a string resource id that render passes through DI.translate before
     * showing it.
     */
    enum class State(@StringRes val description: Int) {
        CLASS_RATING(R.string.android_dialog_rate_app_description_class_rating),
        CLASS_BOOKING(R.string.android_dialog_rate_app_description_tenth_class_booking),
        USAGE_PERIOD(R.string.android_dialog_rate_app_description_one_month_usage)
    }

    sealed class Event {
        object RateNow : Event()
        object RateLater : Event()
    }
}
