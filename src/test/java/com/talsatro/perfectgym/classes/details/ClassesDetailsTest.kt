/*
 * Drives the class details screen end to end under Robolectric, against a local GymServer seeded
 * with ONE_CLASS. The helpers read visible texts, answer dialogs, wait for started activities,
 * trigger refresh and read the alerter banner, polling through waitUntil. The single test books,
 * is refused, rebooks, books a family member, cancels, favourites, refreshes and navigates. It
 * then checks the logged analytics names and makes sure a state arriving after the screen is
 * destroyed raises no RxJava error.
 */
package com.talsatro.perfectgym.classes.details

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.talsatro.perfectgym.DI
import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.appmodel.AppEvent
import com.talsatro.perfectgym.classes.displayHour
import com.talsatro.perfectgym.classes.signup.ClassSignupActivity
import com.talsatro.perfectgym.databinding.ClassesDetailsScreenBinding
import com.talsatro.perfectgym.profile.membercard.MemberCardActivity
import com.talsatro.perfectgym.server.GymServer
import com.talsatro.perfectgym.util.EventLogger
import com.talsatro.perfectgym.util.FirebaseLogger
import com.talsatro.perfectgym.util.Screen
import com.talsatro.perfectgym.util.bindLogger
import com.talsatro.perfectgym.waitUntil
import io.reactivex.Completable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.threeten.bp.Instant

/**
 * Yoga (class 1, limit 2) with one booking by someone else; the user and one family member (Kid); the
 * user has booked Boxing (class 2), which overlaps Yoga.
 */
const val ONE_CLASS = """{"DbAccount": [{"id": 1, "firstName": "Ann", "lastName": "Lee", "email": "ann@example.com"}],
 "DbFamilyMember": [{"id": 7, "companyId": 1, "dateFrom": "2020-01-01", "firstName": "Kid", "lastName": "Lee", "relationType": "Child", "remoteAccountId": 1}],
 "DbClub": [{"id": 1, "companyId": 1, "name": "Downtown", "latitude": 0, "longitude": 0, "isHidden": false}],
 "DbClassesType": [{"id": 1, "name": "Yoga", "description": "Calm stretching."}, {"id": 2, "name": "Boxing"}],
 "DbTrainer": [{"id": 1, "firstName": "Tom", "lastName": "Fit", "description": "Coach since 2010."}],
 "DbClasses": [{"id": 1, "isReservationRequired": true, "startDate": "2030-01-15T10:00:00Z", "endDate": "2030-01-15T11:00:00Z",
   "attendeesCount": 1, "attendeesLimit": 2, "attendeesStandbyLimit": 5, "classesTypeId": 1, "trainerId": 1, "clubId": 1, "companyId": 1},
  {"id": 2, "isReservationRequired": true, "startDate": "2030-01-15T10:30:00Z", "endDate": "2030-01-15T11:30:00Z",
   "attendeesCount": 1, "attendeesLimit": 9, "attendeesStandbyLimit": 0, "classesTypeId": 2, "clubId": 1, "companyId": 1}],
 "DbClassBooking": [{"id": 1, "classesId": 2, "isStandby": false, "isCanceled": false}]}"""

/**
 * Collects texts depth first and skips whole subtrees that are not visible, so hidden labels never
 * count in assertions.
 */
fun View.texts(): List<String> = if (!isVisible) emptyList() else when (this) {
    is ViewGroup -> children.flatMap { it.texts() }.toList()
    is TextView -> listOf(text.toString())
    else -> emptyList()
}

/** Answers the booking flow's confirmation. */
fun confirm() = waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        .also { (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick() }

/**
 * nextStartedActivity consumes the intent it returns, so each call waits for a newer start.
 */
fun Activity.waitStarted(activity: Class<*>) = waitUntil { shadowOf(this).nextStartedActivity?.component?.className == activity.name }

/** Pulls to refresh, as a swipe down would. */
fun SwipeRefreshLayout.pull() = (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(this)
        as SwipeRefreshLayout.OnRefreshListener).onRefresh()

/**
 * Takes the banner's child at index 2 as its text view; gives null when no banner is shown.
 */
fun Activity.alert() = (window.decorView.findViewWithTag<ViewGroup>("alerter")?.getChildAt(2) as TextView?)?.text

@RunWith(RobolectricTestRunner::class)
class ClassesDetailsTest {
    /**
     * Each test instance starts its own server and points DI at it before the test body runs.
     */
    private val server = GymServer.start(ONE_CLASS).also { DI.apiUrl = it.url }

    @After fun tearDown() {
        server.stop()
        // Resetting RxJavaPlugins undoes the error handler the test installs.
        RxJavaPlugins.reset()
    }

    @Test fun showsBooksAndRefreshesTheClass() {
        // The class id is chosen through the app model before the activity starts, so the screen
        // opens on class 1.
        DI.provideAppModel().events.accept(AppEvent.User.ChooseClasses(1))
        val controller = Robolectric.buildActivity(ClassesDetailsActivity::class.java).setup()
        val a = controller.get()
        // The screen is the content view's first child.
        val screen = a.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ClassesDetailsScreen
        val b = ClassesDetailsScreenBinding.bind(screen)
        val logged = mutableListOf<String>()
        // Keeps only event names, in order, for comparison with the expected sequence at the end.
        bindLogger(screen, EventLogger { e -> logged += e.map { it.name } }, FirebaseLogger.Companion::logClassesDetailsEvent)
        val texts = { screen.texts() }
        // Also waiting for refreshing to stop makes sure loading has finished before the
        // assertions.
        waitUntil { "Yoga" in texts() && !b.swipeToRefreshClassesDetails.isRefreshing }
        // Built with displayHour, so the check does not depend on the test machine's time zone or
        // locale.
        val time = Instant.parse("2030-01-15T10:00:00Z").displayHour() + " - " + Instant.parse("2030-01-15T11:00:00Z").displayHour()
        // "1 of 2" follows from one booking against a limit of 2; "60 min" follows from the 10:00
        // to 11:00 span.
        listOf("Tom Fit", "Downtown", "60 min", "Calm stretching.", "Last spots: 1 of 2 places left", "You are not signed up for this class")
                .forEach { assertTrue(it, it in texts()) }
        assertTrue(texts().any { it.endsWith(time) })
        // Clicking the trainer row's third child reveals the trainer's description.
        b.classesDetailsTrainerBox.children.first().let { (it as ViewGroup).getChildAt(2).performClick() }
        waitUntil { "Coach since 2010." in texts() }

        // Booked elsewhere meanwhile: the server refuses, the screen stays as it was.
        val other = server.insert("DbClassBooking", mapOf("classesId" to 1, "accountRelationId" to null, "isStandby" to false, "isCanceled" to false))
        b.classesDetailsBox.bookButton.performClick()
        // Booking first warns about the overlapping Boxing class, before the confirmation dialog
        // appears.
        waitUntil { b.classesDetailsSnackBar.text?.startsWith("You have booked classes at this time: Boxing") == true }
        confirm()
        // The refusal shows as a banner, and the screen reloads.
        waitUntil { a.alert() == "Already booked" && !b.swipeToRefreshClassesDetails.isRefreshing }
        assertTrue(b.classesDetailsBox.bookButton.isVisible && "You are not signed up for this class" in texts())
        // Cancelling and deleting that booking frees the spot again for the next attempt.
        server.update("DbClassBooking", other["id"] as Long) { it["isCanceled"] = true; it["isDeleted"] = true }
        Thread.sleep(500) // clicks are throttled

        b.classesDetailsBox.bookButton.performClick()
        confirm()
        // With the user's booking the class holds 2 of 2, so the screen reports the waiting list.
        waitUntil { "You are signed up for this class" in texts() && "Full: waiting list open" in texts() }
        DI.provideAppModel().events.accept(AppEvent.User.BookClasses(1, 7)) // as class sign-up does
        // The class is full, so the family member goes to standby at position 1.
        waitUntil { "Kid Lee: waiting list, position 1" in texts() }
        b.classesDetailsBox.cancelButton.performClick()
        confirm()
        // Kid Lee's booking stays listed after the user cancels their own.
        waitUntil { "Kid Lee" in texts() && "You are not signed up for this class" in texts() }

        b.classesDetailsBox.favouriteButton.performClick()
        waitUntil { b.classesDetailsBox.favouriteButton.isActivated }
        // Checks the favourite on the server's row, not only on the button.
        assertEquals(false, server.rows("DbFavouriteClassesType").single()["isDeleted"])

        // A server-side rename reaches the screen only through the pull to refresh.
        server.update("DbClassesType", 1) { it["name"] = "Power Yoga" }
        b.swipeToRefreshClassesDetails.pull()
        waitUntil { "Power Yoga" in texts() }

        b.classesDetailsSignUpFamilyButton.performClick()
        a.waitStarted(ClassSignupActivity::class.java)
        b.bottomNavigation.findViewWithTag<View>(Screen.MEMBER_CARD).performClick()
        a.waitStarted(MemberCardActivity::class.java)
        // The refused first attempt still logs its start and confirm. The bottom navigation click
        // logs nothing, so the list ends with SignUpFamily.
        assertEquals(listOf("chooseTrainerDetails", "classesDetailsScreen_StartClassBooking", "classesDetailsScreen_ConfirmBooking",
                "classesDetailsScreen_StartClassBooking", "classesDetailsScreen_ConfirmBooking", "classesDetailsScreen_Unboking",
                "classesDetailsScreen_ConfirmBooking", "classesDetailsScreen_ChangeIsFavourite", "classesDetailsScreen_RefreshDetails",
                "classesDetailsScreen_SignUpFamily"), logged)

        // Left with Back: a later state must not render into the destroyed screen (Glide would throw).
        val errors = mutableListOf<Throwable>()
        // Collects errors that reach RxJavaPlugins so they can be asserted on, instead of letting
        // the default handler throw them.
        RxJavaPlugins.setErrorHandler { errors += it }
        b.classesDetailsBackButton.performClick()
        waitUntil { a.isFinishing }
        // Drives the activity through its remaining lifecycle so its subscriptions end.
        controller.pause().stop().destroy()
        server.update("DbClassesType", 1) { it["name"] = "Yin Yoga" }
        // A fresh subscriber on the model's states shows when the rename reaches the model,
        // independent of any screen.
        val later = DI.provideClassesDetailsModel().states.test()
        DI.provideAppModel().events.accept(AppEvent.User.Refresh)
        waitUntil { later.values().lastOrNull()?.classesDetails?.details?.name == "Yin Yoga" }
        // The sleep and the idle let any render queued on the main looper run before the check
        // that no error arrived.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf<Throwable>(), errors)
    }
}
