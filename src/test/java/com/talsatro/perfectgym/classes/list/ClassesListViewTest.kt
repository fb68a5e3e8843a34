/*
 * Renders ClassesListView under Robolectric and checks each row it shows. A day header comes
 * before that day's classes, and each class row shows its capacity flags, its buttons and the
 * family or waiting-list texts. Rows with a booking get their own colour, and clicks turn into
 * Events. classes() builds a class on a March day with a minute set by its id. rows() renders the
 * list, lays it out and returns one item view per adapter position, so tests index rows by
 * position.
 */
package com.talsatro.perfectgym.classes.list

import android.graphics.drawable.ColorDrawable
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import androidx.test.core.app.ApplicationProvider
import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.classes.list.ClassesListView.Event
import com.talsatro.perfectgym.data.ClassBookingItem
import com.talsatro.perfectgym.data.ClassesDetails
import com.talsatro.perfectgym.data.ClassesDetailsWithBookings
import com.talsatro.perfectgym.databinding.ClassesItemBinding
import com.talsatro.perfectgym.databinding.DayItemBinding
import com.talsatro.perfectgym.widget.laidOut
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.threeten.bp.Instant

@RunWith(RobolectricTestRunner::class)
class ClassesListViewTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    private val list = ClassesListView(context)
    private val v = VISIBLE
    private val i = INVISIBLE
    private val g = GONE

    /**
     * The id and day go straight into the timestamp, so both must be single digits for it to
     * parse. A null limit also turns the reservation flag off. Class 2 gets null in place of
     * "Ann", which shows as "Trainer to be announced".
     */
    private fun classes(id: Long, day: Int, limit: Int?, count: Int, standby: Int = 0, vararg bookings: ClassBookingItem) =
        Instant.parse("2030-03-0${day}T12:0$id:00Z").let {
            ClassesDetailsWithBookings(ClassesDetails(id, "Yoga $id", it, it.plusSeconds(3600), 1, "Ann".takeIf { id != 2L }, null, null,
                "Downtown", limit != null, false, count, limit, standby, 1, null, null, null), bookings.toList())
        }

    /**
     * Every booking has id 1. A standby position makes it a standby booking, and a null relationId
     * is the user.
     */
    private fun booking(relationId: Long?, name: String?, standbyPosition: Int? = null) =
        ClassBookingItem(1, 1, relationId, name, standbyPosition != null, standbyPosition)

    /**
     * findViewHolderForAdapterPosition gives null for a position with no bound holder, so the !!
     * fails unless laying out bound every row.
     */
    private fun rows(vararg classes: ClassesDetailsWithBookings) = list.apply { render(classes.toList()) }.laidOut().let { rv ->
        (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /** full, last spots, only standby, sign-up, cancel, open, family names, waiting list */
    private fun ClassesItemBinding.shown() = listOf(classesFullView, classesLastSpotsView, classesOnlyStandbySpotsView,
        signUpForClassesButton, cancelBookingButton, signUpForClassesOpen, familyMembersView, waitingListTxt).map { it.visibility }

    @Test
    fun showsDayRowsBeforeTheirClassesWithFlagsAndEmitsClicks() {
        val last = classes(2, 4, 20, 19)
        // Classes are given out of order. The expected rows are the Monday header, Yoga 1, Yoga 2,
        // the Tuesday header, Yoga 3 and Yoga 4, so the list sorts by start time and groups by
        // day.
        val rows = rows(classes(3, 5, null, 0), classes(1, 4, 10, 10), last,
            classes(4, 5, 2, 2, 5, booking(null, null), booking(7, "Tom", 1)))
        // Subscribed before the clicks so every event is recorded.
        val events = list.events.test()
        assertEquals(listOf("Monday", "Tuesday"), listOf(0, 3).map { DayItemBinding.bind(rows[it]).weekDayView.text.toString() })
        val (f, l, o, b) = listOf(1, 2, 4, 5).map { ClassesItemBinding.bind(rows[it]) }
        assertEquals(listOf("Yoga 1", "Yoga 2", "Yoga 3", "Yoga 4"), listOf(f, l, o, b).map { it.classesNameView.text.toString() })
        // Class 1 is 10 of 10 with no standby: only the full flag shows. The sign-up button and
        // waiting-list text are INVISIBLE rather than GONE.
        assertEquals(listOf(v, g, g, i, g, g, g, i), f.shown())
        // 19 of 20 shows last spots and the sign-up button.
        assertEquals(listOf(g, v, g, v, g, g, g, i), l.shown())
        assertEquals("Trainer to be announced", l.trainerNameView.text.toString())
        // With no limit, only the open flag shows.
        assertEquals(listOf(g, g, g, i, g, v, g, i), o.shown())
        // A full class with standby, the user booked and Tom on standby: full, only standby,
        // cancel, family names and waiting list all show.
        assertEquals(listOf(v, g, v, i, v, g, v, v), b.shown())
        assertEquals(listOf("Tom", "Family member on the waiting list"), listOf(b.familyMembersView.text.toString(), b.waitingListTxt.text.toString()))
        l.root.performClick()
        l.signUpForClassesButton.performClick()
        b.cancelBookingButton.performClick()
        // A row click carries the class details. The button clicks carry the class id, 2 for
        // signing up and 4 for cancelling.
        events.assertValues(Event.ChooseDetails(last.details), Event.StartBooking(2), Event.StartCancellingBooking(4))
    }

    @Test
    fun rowsWithBookingsAreLightBlueAndShowTheUsersStandbyPosition() {
        // Class 5: the user is at standby position 2 on a full class. Class 6: the user is booked
        // on a class with no limit. Class 7: no booking.
        val rows = rows(classes(5, 4, 2, 2, 3, booking(null, null, 2)), classes(6, 4, null, 0, 0, booking(null, null)), classes(7, 4, 10, 1))
        val (s, o, n) = listOf(1, 2, 3).map { ClassesItemBinding.bind(rows[it]) }
        assertEquals(listOf(v, g, v, i, v, g, g, v), s.shown())
        assertEquals("You are on the waiting list (position 2)", s.waitingListTxt.text.toString())
        assertEquals(listOf(g, g, g, i, g, v, g, i), o.shown())
        // A row with no booking shows the sign-up button and no flags, since 1 of 10 is plain
        // open.
        assertEquals(listOf(g, g, g, v, g, g, g, i), n.shown())
        val blue = context.getColor(R.color.colorLightBlue)
        // Both rows with a booking are light blue, whatever their state; the row without one keeps
        // the primary colour.
        assertEquals(listOf(blue, blue, context.getColor(R.color.colorPrimary)), listOf(s, o, n).map { (it.root.background as ColorDrawable).color })
    }
}
