/*
 * Lists the class name, time and club, then one row per person with their booking state and a book
 * or cancel button. Rows are rebuilt from scratch on every render. Each button sends an event
 * carrying the person's relation id and, for a cancel, the booking id. The booking and rate-app
 * dialogs are owned by this view, rendered from State and dismissed when it leaves the window.
 * Refresh and overlap-close send events straight to the relay.
 */
package com.talsatro.perfectgym.classes.signup

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import com.talsatro.perfectgym.DI
import com.talsatro.perfectgym.PGView
import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.classes.booking.ClassesBookingDialog
import com.talsatro.perfectgym.classes.displayTime
import com.talsatro.perfectgym.classes.rating.RateAppDialog
import com.talsatro.perfectgym.classes.signup.ClassSignup.Event
import com.talsatro.perfectgym.classes.signup.ClassSignup.State
import com.talsatro.perfectgym.data.BookingState
import com.talsatro.perfectgym.data.FamilyMemberBookingState
import com.talsatro.perfectgym.databinding.ClassSignupScreenBinding
import com.talsatro.perfectgym.util.subscribeForever
import io.reactivex.Observable

/** Class sign-up: one row for the user and one for each family member, each with book or cancel. */
class ClassSignupScreen @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs), PGView<State, Event> {
    /**
     * Every screen event goes out through this relay, and nothing is replayed to late subscribers.
     */
    override val events: Relay<Event> = PublishRelay.create()
    private val b: ClassSignupScreenBinding
    val toolbar: Toolbar get() = b.toolbar
    private val bookingDialog = ClassesBookingDialog(context)
    private val rateAppDialog = RateAppDialog(context)

    init {
        orientation = VERTICAL
        b = ClassSignupScreenBinding.inflate(LayoutInflater.from(context), this)
        // A tap on the rate dialog's RateNow becomes RateAppNow; any other dialog event becomes
        // RateAppLater.
        Observable.merge(
            bookingDialog.events.map { Event.ClassesBooking(it) },
            rateAppDialog.events.map { if (it == RateAppDialog.Event.RateNow) Event.RateAppNow else Event.RateAppLater },
            b.classSignupOverlapping.closeS.map { Event.HideOverlappingClassDialog }
        ).subscribeForever(events)
        b.classSignupRefresh.setOnRefreshListener { events.accept(Event.Refresh) }
    }

    override fun render(state: State?) {
        val d = state?.classDetails?.details
        b.classSignupName.text = d?.name
        b.classSignupTime.text = d?.displayTime
        b.classSignupClub.text = d?.clubName
        b.classSignupPeople.removeAllViews()
        // The user's row always comes first; a null state leaves the list empty.
        state?.let { listOf(it.userBookingState) + it.familyMembersBookingStates }.orEmpty().forEach { addRow(it) }
        // Both the loader and the refresh spinner follow the app-wide busy flag.
        b.loader.roundLoader.isVisible = state?.isBusy == true
        b.classSignupRefresh.isRefreshing = state?.isBusy == true
        // With no overlapping sessions the text is null; otherwise each session is listed as its
        // name and time.
        b.classSignupOverlapping.text = state?.classOverlappingInfo?.takeIf { it.isNotEmpty() }
            ?.let { sessions -> DI.translate(R.string.android_classes_details_overlapping, null, sessions.joinToString { "${it.name} ${it.displayTime}" }) }
        bookingDialog.render(state?.classesBookingFlowState)
        // The dialog's content comes from the app model; the state only says whether to show it.
        rateAppDialog.render(if (state?.showRateAppPrompt == true) DI.provideAppModel().rateAppDialogState else null)
    }

    private fun addRow(person: FamilyMemberBookingState) {
        // The row centers its children vertically; the name's weight lets it fill the width left
        // over.
        val row = LinearLayout(context).apply { orientation = HORIZONTAL; isBaselineAligned = false; gravity = Gravity.CENTER_VERTICAL }
        row.addView(TextView(context).apply { text = person.name; textSize = 16f }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        row.addView(TextView(context).apply {
            // The when is used as a value, so it must cover every BookingState, and a new state
            // needs a branch here. A standby position shows as 1 when it is missing.
            text = when (person.state) {
                BookingState.NOT_BOOKED -> DI.translate(R.string.android_class_signup_not_booked)
                BookingState.BOOKED -> DI.translate(R.string.android_class_signup_booked)
                BookingState.STANDBY -> DI.translate(R.string.android_class_signup_standby, null, person.booking?.standbyPosition ?: 1)
                BookingState.UNAVAILABLE -> DI.translate(R.string.android_class_signup_unavailable)
            }
        })
        // Captured so the click handler acts on the booking seen at this render.
        val booking = person.booking
        row.addView(Button(context).apply {
            // The button reads Book when there is no booking and Cancel when there is one.
            setText(if (booking == null) R.string.android_classes_details_book else R.string.android_classes_details_cancel)
            // With no booking, the button shows only for NOT_BOOKED. For example, an UNAVAILABLE
            // person without a booking gets no button.
            isVisible = booking != null || person.state == BookingState.NOT_BOOKED
            setOnClickListener {
                // A null relation id means the user; the model uses it to decide whether to attach
                // a name.
                events.accept(if (booking == null) Event.BookClassClicked(person.relationId) else Event.CancelBookingClicked(booking.id, person.relationId))
            }
        })
        b.classSignupPeople.addView(row)
    }

    /**
     * Dialogs are dismissed so neither stays open after the screen leaves the window.
     */
    override fun onDetachedFromWindow() {
        bookingDialog.dismiss()
        rateAppDialog.dismiss()
        super.onDetachedFromWindow()
    }
}
