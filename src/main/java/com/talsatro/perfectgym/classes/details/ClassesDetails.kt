/*
 * Defines what the class-details screen exchanges with its model: one immutable State snapshot for
 * the view to render, and a sealed set of Events the view and activity send back. Class booking
 * and PT cancelling are nested flows. Their own states sit inside State, and their events travel
 * through the ClassesBooking and PtCancelling wrappers, so one event stream carries both screen
 * and flow traffic.
 */
package com.talsatro.perfectgym.classes.details

import com.talsatro.perfectgym.classes.booking.ClassesBookingFlow
import com.talsatro.perfectgym.data.DbClassesParticipant
import com.talsatro.perfectgym.data.FullClassesDetailsWithBookings
import com.talsatro.perfectgym.data.Session
import com.talsatro.perfectgym.data.TrainerItem
import com.talsatro.perfectgym.pt.PtCancellingFlow
import com.talsatro.perfectgym.views.dialog.pt.PtOverlappingBox

interface ClassesDetails {
    /**
     * Most fields have defaults, so a screen can start from only the three that lack them:
     * isFamilyBookingEnabled, classOverlappingInfo and showRateAppPrompt. Both flow states start
     * at Idle.
     */
    data class State(
        val isAppBusy: Boolean = false,
        val classesDetails: FullClassesDetailsWithBookings? = null,
        val participants: List<DbClassesParticipant> = emptyList(),
        val showParticipants: Boolean = true,
        val classesRatingEnabled: Boolean = false,
        val notifyProfileHidden: Boolean = false,
        val showClassRemindersDialog: Boolean = false,
        val trainer: TrainerItem? = null,
        val ptOverlappingInfo: PtOverlappingBox.State? = null,
        val classesBookingFlowState: ClassesBookingFlow.State = ClassesBookingFlow.State.Idle,
        val ptCancellingFlowState: PtCancellingFlow.State = PtCancellingFlow.State.Idle,
        val showSignUpFamilyButton: Boolean = false,
        val isFamilyBookingEnabled: Boolean,
        val classOverlappingInfo: List<Session>,
        val showRateAppPrompt: Boolean
    )

    /**
     * Most events are data-free singletons, so they can be compared by identity. Only the two
     * wrappers carry a payload.
     */
    sealed class Event {
        data class ClassesBooking(val event: ClassesBookingFlow.Event) : Event()
        data class PtCancelling(val event: PtCancellingFlow.Event) : Event()
        object BookClassesClicked : Event()
        object ChooseParticipants : Event()
        object RefreshDetails : Event()
        object OpenClassReminderSettings : Event()
        object OpenPrivacySettings : Event()
        object ShowTrainerDetails : Event()
        object HideTrainerDetails : Event()
        object ChangeIsFavourite : Event()
        object CancelOverlappingPt : Event()
        object HideOverlappingPtDialog : Event()
        object HideOverlappingClassDialog : Event()
        object RateAppLater : Event()
        object RateAppNow : Event()
        object HideClassReminderDialog : Event()
        object SignUpFamily : Event()
        /**
         * ClassesDetailsActivity sends these two from onPause and onResume.
         */
        object ActivityPaused : Event()
        object ActivityResumed : Event()
    }
}
