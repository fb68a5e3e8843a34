/*
 * Checks the class rules on hand-built ClassesDetails: the capacity flags, each person's booking
 * state, the family waiting-list status and its label, overlap with other sessions, and the
 * booking confirmation flow. details() makes a one-hour Yoga class at a fixed start, and booking()
 * makes a booking for the user or a relative. The flow test pushes requests, answers and busy
 * values in a set order, then compares every emitted state and event in sequence.
 */
package com.talsatro.perfectgym.classes.details

import com.talsatro.perfectgym.appmodel.AppEvent
import com.talsatro.perfectgym.classes.booking.ClassesBookingFlow
import com.talsatro.perfectgym.classes.booking.ClassesBookingFlow.Request.Book
import com.talsatro.perfectgym.classes.booking.ClassesBookingFlow.Request.Cancel
import com.talsatro.perfectgym.classes.booking.ClassesBookingFlow.State.*
import com.talsatro.perfectgym.classes.canBook
import com.talsatro.perfectgym.classes.haveLastSpots
import com.talsatro.perfectgym.classes.haveOnlyStandbySpots
import com.talsatro.perfectgym.classes.isFull
import com.talsatro.perfectgym.classes.overlapping
import com.talsatro.perfectgym.data.*
import com.talsatro.perfectgym.data.ClassesDetails
import com.talsatro.perfectgym.data.FamilyReservationStatus.*
import com.talsatro.perfectgym.util.names
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.threeten.bp.Instant

@RunWith(RobolectricTestRunner::class)
class ClassesRulesTest {
    private val start = Instant.parse("2030-01-15T10:00:00Z")
    /**
     * Only the attendee count, limit, standby limit and reservation flag vary between cases. The
     * class always runs from start to one hour later, so overlap offsets in minutes are measured
     * against 0–60.
     */
    private fun details(count: Int, limit: Int?, standby: Int = 0, reservation: Boolean = true) = ClassesDetails(1, "Yoga", start,
            start.plusSeconds(3600), null, null, null, null, "Club", reservation, false, count, limit, standby, 1, null, null, null)
    /**
     * A null relationId stands for the user: the id then falls back to 0 and the name stays null.
     * Relatives are always named "Kid". isStandby is true exactly when a position is given.
     */
    private fun booking(relationId: Long?, position: Int? = null) =
            ClassBookingItem(relationId ?: 0, 1, relationId, relationId?.let { "Kid" }, position != null, position)
    /**
     * Order: full, last spots, only standby spots, can book.
     */
    private fun ClassesDetails.flags() = listOf(isFull(), haveLastSpots, haveOnlyStandbySpots, canBook())

    /**
     * Traced cases: 5 of 20 is plain open; 18 of 20 and 1 of 2 show last spots; 2 of 2 with 5
     * standby places is full but still bookable through standby; 2 of 2 with no standby cannot be
     * booked; no limit is never full; a class without reservation has no flag and cannot be
     * booked.
     */
    @Test fun fullAndLastSpots() {
        assertEquals(listOf(false, false, false, true), details(5, 20).flags())
        assertEquals(listOf(false, true, false, true), details(18, 20).flags())
        assertEquals(listOf(false, true, false, true), details(1, 2).flags())
        assertEquals(listOf(true, false, true, true), details(2, 2, 5).flags())
        assertEquals(listOf(true, false, false, false), details(2, 2).flags())
        assertEquals(listOf(false, false, false, true), details(50, null).flags())
        assertEquals(listOf(false, false, false, false), details(0, 10, reservation = false).flags())
    }

    /**
     * A regular booking counts as BOOKED even on a full class. A full class with standby room and
     * no booking is NOT_BOOKED, but without standby room it is UNAVAILABLE.
     */
    @Test fun regularOrStandby() {
        assertEquals(BookingState.BOOKED, bookingState(details(2, 2), booking(null)))
        assertEquals(BookingState.STANDBY, bookingState(details(2, 2, 5), booking(7, 1)))
        assertEquals(BookingState.NOT_BOOKED, bookingState(details(2, 2, 5), null))
        assertEquals(BookingState.UNAVAILABLE, bookingState(details(2, 2), null))
    }

    @Test fun waitingListLabel() {
        // Every case uses a full class with 5 standby places, so only the bookings' standby
        // positions change the status.
        fun status(vararg b: ClassBookingItem) = ClassesDetailsWithBookings(details(2, 2, 5), b.toList()).familyReservationsStatus()
        assertEquals(AllOnRegularList, status(booking(null), booking(7)))
        assertEquals(UserStandby(2), status(booking(null, 2), booking(7)))
        assertEquals(FamilyMemberStandby, status(booking(null), booking(7, 1)))
        assertEquals(UserAndFamilyMemberStandby, status(booking(null, 1), booking(7, 2)))
        assertEquals(listOf("", "You are on the waiting list (position 2)", "Family member on the waiting list"),
                listOf(AllOnRegularList.label, UserStandby(2).label, UserAndFamilyMemberStandby.label))
        // The user's own booking has a null name, so only the relative's name comes out.
        assertEquals("Kid", listOf(booking(null), booking(7)).names)
    }

    @Test fun overlappingClasses() {
        // from and to are minutes after start, so each session's span can be compared directly
        // with the class's 0–60.
        fun s(id: Long, from: Long, to: Long) = Session(id, "S$id", start.plusSeconds(from * 60), start.plusSeconds(to * 60))
        val sessions = listOf(s(1, 0, 60), s(2, -30, 30), s(3, 59, 90), s(4, 10, 20), s(5, 60, 90), s(6, -60, 0))
        // Sessions 5 and 6 only touch an end of the class and are excluded. Session 1 has the
        // class's own id and span, and it is not returned either.
        assertEquals(listOf(2L, 3L, 4L), details(0, 10).overlapping(sessions).map { it.id })
    }

    @Test fun bookingFlowConfirmsSendsAndWaits() {
        val requests = PublishSubject.create<ClassesBookingFlow.Request>()
        val answers = PublishSubject.create<Boolean>()
        val busy = BehaviorSubject.createDefault(false)
        // flow returns the state stream and the app-event stream. Both are subscribed before any
        // request is pushed, because a PublishSubject drops items sent before subscription.
        val (stateS, appEventS) = ClassesBookingFlow.flow(requests, answers, busy)
        val events = appEventS.test()
        val states = stateS.test()
        requests.onNext(Book(1, 7))
        answers.onNext(false)
        requests.onNext(Cancel(3))
        requests.onNext(Book(1, null)) // ignored while one is asked
        answers.onNext(true)
        busy.onNext(true)
        busy.onNext(false)
        // Traced: Book asks for confirmation and a "no" goes back to Idle with no event. Cancel
        // asks, and the "yes" moves to Sending. busy true marks Sending as in progress, and busy
        // false returns to Idle. The default false of busy adds no state.
        assertEquals(listOf(Idle, Confirm(Book(1, 7)), Idle, Confirm(Cancel(3)), Sending(Cancel(3)), Sending(Cancel(3), true), Idle), states.values())
        // Only the confirmed Cancel produces an event; the refused Book produces none.
        assertEquals(listOf(AppEvent.User.CancelBooking(3)), events.values())
    }
}
