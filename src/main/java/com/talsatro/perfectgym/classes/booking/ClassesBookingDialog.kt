/*
 * Shows the booking flow's confirmation in one AlertDialog built once and reused across renders.
 * Any state other than Confirm dismisses it, and Confirm sets the message and shows the dialog if
 * it is hidden. Yes, No and cancelling the dialog each send an Answer.
 */
package com.talsatro.perfectgym.classes.booking

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import com.talsatro.perfectgym.DI
import com.talsatro.perfectgym.PGView
import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.classes.booking.ClassesBookingFlow.Event
import com.talsatro.perfectgym.classes.booking.ClassesBookingFlow.Request
import com.talsatro.perfectgym.classes.booking.ClassesBookingFlow.State

/** The booking flow's confirmation: shown while the state is Confirm; Yes / No (or back) answer it. */
class ClassesBookingDialog(context: Context) : PGView<State, Event> {
    override val events: Relay<Event> = PublishRelay.create()
    private val dialog = AlertDialog.Builder(context)
            .setPositiveButton(R.string.android_classes_booking_yes) { _, _ -> events.accept(Event.Answer(true)) }
            .setNegativeButton(R.string.android_classes_booking_no) { _, _ -> events.accept(Event.Answer(false)) }
            .setOnCancelListener { events.accept(Event.Answer(false)) }
            .create()

    override fun render(state: State?) {
        val request = (state as? State.Confirm)?.request
        if (request == null) {
            if (dialog.isShowing) dialog.dismiss()
            return
        }
        // The "_for" texts are chosen when a family member's name is set; the name goes in as the
        // argument, empty when null.
        val text = when (request) {
            is Request.Book -> if (request.name == null) R.string.android_classes_booking_confirm else R.string.android_classes_booking_confirm_for
            is Request.Cancel -> if (request.name == null) R.string.android_classes_cancelling_confirm else R.string.android_classes_cancelling_confirm_for
        }
        dialog.setMessage(DI.translate(text, null, request.name.orEmpty()))
        // A new Confirm while the dialog is open only changes its message.
        if (!dialog.isShowing) dialog.show()
    }

    /**
     * dismiss does not fire the cancel listener, so this sends no Answer.
     */
    fun dismiss() = dialog.dismiss()
}
