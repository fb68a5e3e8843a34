/*
 * Turns screen events into analytics events and sends them to Firebase Analytics. Each screen has
 * a mapper in the companion that turns one of its events into zero or one logged event. bindLogger
 * passes a view's events through such a mapper and hands every non-empty result to an EventLogger.
 * The sign-up mapper keeps one flag across calls, so its confirmations are only told apart when
 * the Start click was mapped first.
 */
package com.talsatro.perfectgym.util

import androidx.core.os.bundleOf
import com.google.firebase.analytics.FirebaseAnalytics
import com.talsatro.perfectgym.PGView
import com.talsatro.perfectgym.classes.booking.ClassesBookingFlow
import com.talsatro.perfectgym.classes.details.ClassesDetails
import com.talsatro.perfectgym.classes.signup.ClassSignup
import com.talsatro.perfectgym.pt.PtCancellingFlow
import com.talsatro.perfectgym.util.EventLogger.ScreenEvent.*
import io.reactivex.disposables.Disposable

/** Logs screen events to Firebase Analytics: the event's name, its payload as the bundle. */
class FirebaseLogger(private val analytics: FirebaseAnalytics) : EventLogger {
    /**
     * Logs in list order, with one logEvent call per event.
     */
    override fun log(events: List<EventLogger.Event>) = events.forEach {
        // A null or empty payload is sent as a null bundle; otherwise each key-value pair of the
        // payload becomes a bundle entry.
        analytics.logEvent(it.name, it.payload?.takeIf { p -> p.isNotEmpty() }?.let { p -> bundleOf(*p.toList().toTypedArray()) })
    }

    /** Screens' event mappers: a screen event to the logged events (none for those without a name). */
    companion object {
        /**
         * listOfNotNull turns the chosen event into a one-item list, or into an empty list when
         * the branch gives null, e.g. a booking Answer with confirm false.
         */
        fun logClassesDetailsEvent(event: ClassesDetails.Event): List<EventLogger.Event> = listOfNotNull(when (event) {
            // The ClassesBooking branch needs no else because its inner when covers Answer and
            // StartCancelling. Every confirmed Answer logs the same DetailsClassBookingUnbooking.
            // Under PtCancelling, only a confirmed Answer logs anything.
            ClassesDetails.Event.BookClassesClicked -> ClassesDetailsStartClassBooking
            is ClassesDetails.Event.ClassesBooking -> when (val e = event.event) {
                is ClassesBookingFlow.Event.Answer -> DetailsClassBookingUnbooking.takeIf { e.confirm }
                is ClassesBookingFlow.Event.StartCancelling -> DetailsClassUnbooking
            }
            is ClassesDetails.Event.PtCancelling -> (event.event as? PtCancellingFlow.Event.Answer)?.takeIf { it.confirm }?.let { ClassesDetailsCancelPtBooking }
            // The remaining cases map one to one; any event not listed falls to else and logs
            // nothing.
            ClassesDetails.Event.CancelOverlappingPt -> ClassesDetailsStartPtCancelling
            ClassesDetails.Event.ChooseParticipants -> ChooseParticipants
            ClassesDetails.Event.RefreshDetails -> ClassesRefreshDetails
            ClassesDetails.Event.OpenClassReminderSettings -> ClassesDetailsOpenClassReminderSettings
            ClassesDetails.Event.OpenPrivacySettings -> OpenPrivacySettings
            ClassesDetails.Event.ShowTrainerDetails -> ChooseTrainerDetails
            ClassesDetails.Event.HideTrainerDetails -> HideTrainerDetails
            ClassesDetails.Event.ChangeIsFavourite -> ClassesDetailsChangeIsFavourite
            ClassesDetails.Event.HideClassReminderDialog -> ClassesDetailsHideClassReminderDialog
            ClassesDetails.Event.SignUpFamily -> ClassesDetailsSignUpFamily
            else -> null
        })

        /** Whether the sign-up confirmation answered last was for a booking (else a cancelling). */
        private var signupBooking = true

        /**
         * A confirmed ClassesBooking Answer logs ClassSignupBooking or ClassSignupCancelling,
         * depending on the flag set by the last BookClassClicked or CancelBookingClicked. The flag
         * starts true, so with neither seen it counts as a booking. E.g. CancelBookingClicked then
         * Answer(true) logs ClassSignupStartCancelling, then ClassSignupCancelling.
         */
        fun classSignupLogger(event: ClassSignup.Event): List<EventLogger.Event> = listOfNotNull(when (event) {
            is ClassSignup.Event.BookClassClicked -> ClassSignupStartBooking.also { signupBooking = true }
            is ClassSignup.Event.CancelBookingClicked -> ClassSignupStartCancelling.also { signupBooking = false }
            is ClassSignup.Event.ClassesBooking -> (event.event as? ClassesBookingFlow.Event.Answer)?.takeIf { it.confirm }
                ?.let { if (signupBooking) ClassSignupBooking else ClassSignupCancelling }
            else -> null
        })
    }
}

/** Logs the view's events through the mapper while the view lives. */
fun <E> bindLogger(view: PGView<*, E>, logger: EventLogger, mapper: (E) -> List<EventLogger.Event>): Disposable =
        view.events.map { mapper(it) }.filter { it.isNotEmpty() }.subscribe { logger.log(it) }
