/*
 * Runs family sign-up from the class details screen through ClassSignupActivity against a seeded
 * GymServer. The seed holds an account with two children, a Yoga class of 2 places plus 5 standby,
 * and a Boxing class that overlaps it and is already booked. The first test books the user and
 * both children, cancels to promote the standby, refreshes, hits a server error and goes back to
 * details. The second checks bookingStates and bookingState on plain objects, without the server.
 */
package com.talsatro.perfectgym.classes.signup

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.talsatro.perfectgym.DI
import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.appmodel.AppEvent
import com.talsatro.perfectgym.classes.details.ClassesDetailsActivity
import com.talsatro.perfectgym.classes.details.confirm
import com.talsatro.perfectgym.classes.details.pull
import com.talsatro.perfectgym.classes.details.texts
import com.talsatro.perfectgym.data.BookingState
import com.talsatro.perfectgym.data.ClassBookingItem
import com.talsatro.perfectgym.data.ClassesDetails
import com.talsatro.perfectgym.data.FullClassesDetailsWithBookings
import com.talsatro.perfectgym.data.bookingState
import com.talsatro.perfectgym.server.GymServer
import com.talsatro.perfectgym.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.threeten.bp.Instant

@RunWith(RobolectricTestRunner::class)
class ClassSignupTest {
    /**
     * Boxing, 10:30–11:30, overlaps Yoga, 10:00–11:00, and booking 1 already holds it, which is
     * what makes the overlap warning appear.
     */
    private val server = GymServer.start("""{"DbAccount": [{"id": 1, "firstName": "Ann", "lastName": "Lee", "email": "a@b.c"}],
     "DbFamilyMember": [{"id": 7, "companyId": 1, "dateFrom": "2020-01-01", "firstName": "Kid", "lastName": "Lee", "relationType": "Child", "remoteAccountId": 1},
      {"id": 8, "companyId": 1, "dateFrom": "2020-01-01", "firstName": "Max", "lastName": "Lee", "relationType": "Child", "remoteAccountId": 1}],
     "DbClub": [{"id": 1, "companyId": 1, "name": "Downtown", "latitude": 0, "longitude": 0, "isHidden": false}],
     "DbClassesType": [{"id": 1, "name": "Yoga"}, {"id": 2, "name": "Boxing"}],
     "DbClasses": [{"id": 1, "isReservationRequired": true, "startDate": "2030-01-15T10:00:00Z", "endDate": "2030-01-15T11:00:00Z",
       "attendeesCount": 0, "attendeesLimit": 2, "attendeesStandbyLimit": 5, "classesTypeId": 1, "clubId": 1, "companyId": 1},
      {"id": 2, "isReservationRequired": true, "startDate": "2030-01-15T10:30:00Z", "endDate": "2030-01-15T11:30:00Z",
       "attendeesCount": 1, "attendeesLimit": 9, "attendeesStandbyLimit": 0, "classesTypeId": 2, "clubId": 1, "companyId": 1}],
     "DbClassBooking": [{"id": 1, "classesId": 2, "isStandby": false, "isCanceled": false}]}""")

    @After
    fun stop() = server.stop()

    /**
     * Only class 1's bookings that are not deleted.
     */
    private fun bookings() = server.rows("DbClassBooking").filter { it["classesId"] == 1L && it["isDeleted"] == false }

    @Test
    fun booksAndCancelsForTheFamily() {
        DI.apiUrl = server.url
        // The class is chosen before the details screen starts, so it opens on class 1.
        DI.provideAppModel().events.accept(AppEvent.User.ChooseClasses(1))
        val details = Robolectric.buildActivity(ClassesDetailsActivity::class.java).setup().get()
        waitUntil { details.findViewById<View>(R.id.classesDetailsSignUpFamilyButton).isShown }
        details.findViewById<View>(R.id.classesDetailsSignUpFamilyButton).performClick()
        // The sign-up button starts an activity, and its intent is reused to build the sign-up
        // screen.
        val intent = shadowOf(details).nextStartedActivity
        val signup = Robolectric.buildActivity(ClassSignupActivity::class.java, intent).setup().get()
        val people = signup.findViewById<LinearLayout>(R.id.classSignupPeople)
        fun row(i: Int) = people.getChildAt(i) as LinearLayout
        // Each row's last child is its button. Every tap is followed by confirm().
        fun tap(i: Int) { (row(i).children.last() as Button).performClick(); confirm() }
        // Three rows: the user first, then the two children.
        waitUntil { people.childCount == 3 && row(0).texts().first() == "Ann Lee" }
        assertEquals(listOf("Kid Lee", "Max Lee"), (1..2).map { row(it).texts().first() })
        assertEquals("Sign up family", signup.findViewById<Toolbar>(R.id.toolbar).title.toString())
        assertTrue((0..2).all { row(it).texts()[1] == signup.getString(R.string.android_class_signup_not_booked) })

        tap(0)
        waitUntil { bookings().size == 1 && signup.findViewById<View>(R.id.classSignupOverlapping).isShown }
        // Booking the user shows a warning that names the overlapping Boxing class.
        assertTrue(signup.findViewById<View>(R.id.classSignupOverlapping).texts().first().contains("Boxing"))
        waitUntil { row(0).texts()[1] == signup.getString(R.string.android_class_signup_booked) }
        tap(1)
        waitUntil { bookings().size == 2 && row(1).texts()[1] == signup.getString(R.string.android_class_signup_booked) }
        tap(2)
        // Kid took the second of 2 places, so Max goes on standby at position 1.
        waitUntil { row(2).texts()[1] == signup.getString(R.string.android_class_signup_standby, 1) }
        assertEquals(listOf(false, false, true), bookings().map { it["isStandby"] })

        // Kid is row 1.
        tap(1) // cancelling Kid's booking moves Max up
        waitUntil { row(2).texts()[1] == signup.getString(R.string.android_class_signup_booked) }
        server.update("DbClassesType", 1) { it["name"] = "Power Yoga" }
        signup.findViewById<SwipeRefreshLayout>(R.id.classSignupRefresh).pull()
        // Pulling to refresh loads the class again, so the name changed on the server shows up.
        waitUntil { signup.findViewById<TextView>(R.id.classSignupName).text == "Power Yoga" }
        server.failing = true
        // Tries to book Kid again while the server fails.
        tap(1)
        waitUntil { signup.window.decorView.texts().contains("Server error") }
        // After the error the row still reads not booked.
        assertEquals(signup.getString(R.string.android_class_signup_not_booked), row(1).texts()[1])

        shadowOf(signup).clickMenuItem(android.R.id.home)
        assertTrue(signup.isFinishing)
        // Back on details, the family list shows only Max, since Kid's booking was cancelled and
        // not replaced.
        waitUntil { details.findViewById<View>(R.id.classesDetailsFamilyMembersList).texts() == listOf("Max Lee") }
    }

    @Test
    fun bookingStatesPerPerson() {
        // Class 1 is 2 of 2 with no standby places.
        val full = ClassesDetails(1, "Yoga", Instant.EPOCH, Instant.EPOCH, null, null, null, null, "Club", true, false, 2, 2, 0, 1, null, null, null)
        val booking = ClassBookingItem(5, 1, 7, "Kid", isStandby = true, standbyPosition = 1)
        val states = bookingStates(FullClassesDetailsWithBookings(full, listOf(booking)), "Ann", listOf(7L to "Kid", 8L to "Max"))
        assertEquals(listOf(null, 7L, 8L), states.map { it.relationId })
        // Rows come back as the user, then each relative in the given order. The user and Max, who
        // have no booking, cannot book the full class, while Kid's standby booking stays STANDBY.
        assertEquals(listOf(BookingState.UNAVAILABLE, BookingState.STANDBY, BookingState.UNAVAILABLE), states.map { it.state })
        val open = full.copy(attendeesCount = 1)
        assertEquals(BookingState.NOT_BOOKED, bookingState(open, null))
        // With one place free, no booking means NOT_BOOKED and a regular booking means BOOKED.
        assertEquals(BookingState.BOOKED, bookingState(open, booking.copy(isStandby = false)))
    }
}
