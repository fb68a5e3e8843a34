/*
 * Drives RateClassActivity against a GymServer seeded with TWO_PENDING. It checks the pending list
 * with its titles, tags and clubs, rating with stars and Send, dismissing a row, and a rating the
 * server refuses. The top-level helpers are shared with RateAppTest in the same package. row()
 * finds a row by its title, and busy reads the swipe-refresh spinner.
 */
package com.talsatro.perfectgym.classes.rating

import android.app.Activity
import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.talsatro.perfectgym.DI
import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.databinding.RateClassItemBinding
import com.talsatro.perfectgym.server.GymServer
import com.talsatro.perfectgym.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Pending ratings of Yoga (class 1, Centre) and Boxing (class 2, North); class 3 is to come. */
const val TWO_PENDING = """{"DbClub": [{"id": 1, "companyId": 1, "name": "Centre", "latitude": 0, "longitude": 0, "isHidden": false},
  {"id": 2, "companyId": 1, "name": "North", "latitude": 0, "longitude": 0, "isHidden": false}],
 "DbClassesType": [{"id": 1, "name": "Yoga", "tag": "MIND_BODY"}, {"id": 2, "name": "Boxing", "tag": "MARTIAL_ARTS"}],
 "DbClasses": [{"id": 1, "isReservationRequired": true, "startDate": "2024-01-10T10:00:00Z", "endDate": "2024-01-10T11:00:00Z",
   "attendeesCount": 1, "attendeesLimit": 10, "attendeesStandbyLimit": 0, "classesTypeId": 1, "clubId": 1, "companyId": 1},
  {"id": 2, "isReservationRequired": true, "startDate": "2024-01-12T18:00:00Z", "endDate": "2024-01-12T19:00:00Z",
   "attendeesCount": 1, "attendeesLimit": 10, "attendeesStandbyLimit": 0, "classesTypeId": 2, "clubId": 2, "companyId": 1},
  {"id": 3, "isReservationRequired": true, "startDate": "2099-01-12T18:00:00Z", "endDate": "2099-01-12T19:00:00Z",
   "attendeesCount": 0, "attendeesLimit": 10, "attendeesStandbyLimit": 0, "classesTypeId": 2, "clubId": 2, "companyId": 1}],
 "DbClassRating": [{"id": 1, "classesId": 1}, {"id": 2, "classesId": 2}]}"""

/**
 * Robolectric's setup takes the activity through creation up to resumed and visible.
 */
fun startRating() = Robolectric.buildActivity(RateClassActivity::class.java).setup()
fun Activity.rows() = findViewById<LinearLayout>(R.id.rateClassList)!!.children.map { RateClassItemBinding.bind(it) }.toList()
/**
 * single throws unless exactly one row has that title.
 */
fun Activity.row(title: String) = rows().single { it.rateClassItemTitle.text == title }
val Activity.busy get() = findViewById<SwipeRefreshLayout>(R.id.rateClassSwipeRefresh)!!.isRefreshing

/** Stars given with keys (so the bar reports them as the user's), then Send. */
fun RateClassItemBinding.rate(stars: Int) {
    // Each right-arrow key raises the bar one step; the refusal test expects three presses to
    // leave 3 stars.
    repeat(stars) { rateClassItemRating.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)) }
    rateClassItemSend.performClick()
}

@RunWith(RobolectricTestRunner::class)
class RateClassTest {
    private val server = GymServer.start(TWO_PENDING).also { DI.apiUrl = it.url }
    /**
     * Reads the server row with that id; ids compare as Long.
     */
    private fun rating(id: Long) = server.rows("DbClassRating").single { it["id"] == id }

    @After fun tearDown() = server.stop()

    @Test fun ratesAndDismissesClasses() {
        val a = startRating().get()
        waitUntil { a.rows().size == 2 }
        // Boxing comes before Yoga even though Yoga's class is earlier. The tag's underscore shows
        // as a space.
        assertEquals(listOf("Boxing MARTIAL ARTS North", "Yoga MIND BODY Centre"),
            a.rows().map { listOf(it.rateClassItemTitle, it.rateClassItemTag, it.rateClassItemClub).joinToString(" ") { v -> v.text } })
        // The date text has to include the class's year.
        assertTrue("2024" in a.row("Yoga").rateClassItemDate.text)
        a.row("Yoga").run {
            synchronized(server) { // the server waits, so the thank-you shows before the sync
                rate(4)
                waitUntil { rateClassItemThankYou.isVisible && !rateClassItemControls.isVisible }
            }
        }
        // Once the lock is released the sync completes and the rated row leaves the list.
        waitUntil { a.rows().size == 1 }
        assertEquals(4L, rating(1)["rating"])
        a.row("Boxing").rateClassItemDismiss.performClick()
        waitUntil { a.rows().isEmpty() }
        // Dismissing marks the rating deleted and sets no stars.
        assertEquals(listOf(true, null), listOf(rating(2)["isDeleted"], rating(2)["rating"]))
    }

    @Test fun refusedRatingShowsTheErrorAndKeepsTheRow() {
        val a = startRating().get()
        waitUntil { a.rows().size == 2 && !a.busy }
        // The server already holds a rating, so the app's attempt is refused.
        server.update("DbClassRating", 1) { it["rating"] = 5 } // rated elsewhere meanwhile
        a.row("Yoga").rate(3)
        // A lambda, so every poll searches the window again.
        val alert = { a.window.decorView.findViewWithTag<ViewGroup>("alerter") }
        waitUntil { alert() != null && !a.busy && a.row("Yoga").rateClassItemControls.isVisible }
        assertEquals("This class has already been rated", (alert().getChildAt(2) as TextView).text)
        // Both rows stay, and Yoga keeps the 3 stars the user chose.
        assertEquals(listOf(2, 3f), listOf(a.rows().size, a.row("Yoga").rateClassItemRating.rating))
    }
}
