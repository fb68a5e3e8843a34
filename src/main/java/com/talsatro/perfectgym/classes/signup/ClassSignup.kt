/*
 * Declares the contract between the class sign-up screen and its model. The model publishes
 * immutable State snapshots for the screen to render. The screen and activity send Event values
 * back. Nested booking-flow events travel inside the same event type.
 */
package com.talsatro.perfectgym.classes.signup

import com.talsatro.perfectgym.classes.booking.ClassesBookingFlow
import com.talsatro.perfectgym.data.FamilyMemberBookingState
import com.talsatro.perfectgym.data.FullClassesDetailsWithBookings
import com.talsatro.perfectgym.data.Session

interface ClassSignup {
    /**
     * classDetails is nullable, so any code reading it must handle the case where it is absent.
     */
    data class State(
            val classDetails: FullClassesDetailsWithBookings?,
            val userBookingState: FamilyMemberBookingState,
            val familyMembersBookingStates: List<FamilyMemberBookingState>,
            val isBusy: Boolean,
            val classesBookingFlowState: ClassesBookingFlow.State,
            val showClassRemindersDialog: Boolean,
            val classOverlappingInfo: List<Session>,
            val showRateAppPrompt: Boolean)

    sealed class Event {
        data class BookClassClicked(val accountRelationId: Long?) : Event()
        data class CancelBookingClicked(val bookingId: Long, val accountRelationId: Long?) : Event()
        /**
         * Wraps events of the nested booking flow so they travel through the single sign-up event
         * stream.
         */
        data class ClassesBooking(val event: ClassesBookingFlow.Event) : Event()
        object Refresh : Event()
        object HideClassReminderDialog : Event()
        object HideOverlappingClassDialog : Event()
        object OpenClassReminderSettings : Event()
        /**
         * ActivityPaused and ActivityResumed come from the activity's onPause and onResume, not
         * from the screen.
         */
        object ActivityPaused : Event()
        object ActivityResumed : Event()
        object RateAppNow : Event()
        object RateAppLater : Event()
    }
}
