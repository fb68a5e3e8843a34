/*
 * Declares the contract for a classes schedule: an immutable State snapshot and a closed set of
 * Events. Sub-flow states for booking and PT cancelling are nested inside State and start as Idle.
 */
package com.talsatro.perfectgym.classes

import com.talsatro.perfectgym.classes.booking.ClassesBookingFlow
import com.talsatro.perfectgym.data.ClassesDetails
import com.talsatro.perfectgym.data.ClassesDetailsWithBookings
import com.talsatro.perfectgym.data.DbClassesTag
import com.talsatro.perfectgym.data.Session
import com.talsatro.perfectgym.data.WithClassesId
import com.talsatro.perfectgym.pt.PtCancellingFlow
import com.talsatro.perfectgym.views.dialog.pt.PtOverlappingBox
import org.threeten.bp.LocalDate

interface Classes {
    /**
     * Five fields have no default: today, daysWithClasses, daysWithBookedClasses,
     * classOverlappingInfo and showRateAppPrompt. Every construction must supply them, while the
     * rest start as empty, false, null or Idle.
     */
    data class State(
        val isInProgress: Boolean = false,
        val currentTag: DbClassesTag? = null,
        val classesDetails: List<ClassesDetailsWithBookings> = listOf(),
        val today: LocalDate,
        val hasFilters: Boolean = false,
        val bookingFlowState: ClassesBookingFlow.State = ClassesBookingFlow.State.Idle,
        val showClassRemindersDialog: Boolean = false,
        val ptOverlappingBox: PtOverlappingBox.State? = null,
        val cancellingPtFlowState: PtCancellingFlow.State = PtCancellingFlow.State.Idle,
        val daysWithClasses: Set<LocalDate>,
        val daysWithBookedClasses: Set<LocalDate>,
        val classOverlappingInfo: List<Session>,
        val showRateAppPrompt: Boolean
    )

    /**
     * Object events carry no data and are singletons, while data-class events compare by value, so
     * two StartBooking(5) instances are equal.
     */
    sealed class Event {
        /**
         * Overriding classesId through WithClassesId lets code read the id from cancel and book
         * events without knowing which one it holds.
         */
        data class StartCancelling(override val classesId: Long) : Event(), WithClassesId
        data class StartBooking(override val classesId: Long) : Event(), WithClassesId
        data class BookingAnswer(val confirm: Boolean) : Event()
        object ActivityResumed : Event()
        object OpenClassReminderSettings : Event()
        object HideOverlappingClassDialog : Event()
        object HideClassReminderDialog : Event()
        object ActivityPaused : Event()
        object HideOverlappingPtDialog : Event()
        object PtStartCancelling : Event()
        object ReloadClassesFinished : Event()
        data class ChooseDetails(val details: ClassesDetails) : Event()
        data class ChangeQuery(val query: String?) : Event()
        /**
         * Wraps a PtCancellingFlow event so the nested flow's events travel through this single
         * Event type.
         */
        data class PtCancelling(val event: PtCancellingFlow.Event) : Event()
        data class SelectDay(val date: LocalDate) : Event()
        object ChooseClassesFilter : Event()
        data class LoadClassesForDate(val date: LocalDate) : Event()
        object RateAppLater : Event()
        object RateAppNow : Event()
        object RefreshClasses : Event()
    }
}
