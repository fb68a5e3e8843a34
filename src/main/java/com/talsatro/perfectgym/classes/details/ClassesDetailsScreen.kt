/*
 * A view that turns its clicks into ClassesDetails events on its relay and draws each State it is
 * given. The back button bypasses the relay and sends its event straight to the app model. Some
 * values live only in the view, not in State: the description's expanded flag and the user's
 * booking id. The booking id is copied from the last rendered state, so a cancel click can carry
 * it. Both dialogs are owned by the view, rendered from State and dismissed when it leaves the
 * window.
 */
package com.talsatro.perfectgym.classes.details

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import com.talsatro.perfectgym.DI
import com.talsatro.perfectgym.PGView
import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.appmodel.AppEvent
import com.talsatro.perfectgym.bottombar.BottomNavigationBar
import com.talsatro.perfectgym.classes.booking.ClassesBookingDialog
import com.talsatro.perfectgym.classes.booking.ClassesBookingFlow
import com.talsatro.perfectgym.classes.details.ClassesDetails.Event
import com.talsatro.perfectgym.classes.details.ClassesDetails.State
import com.talsatro.perfectgym.classes.displayTime
import com.talsatro.perfectgym.classes.rating.RateAppDialog
import com.talsatro.perfectgym.databinding.ClassesDetailsScreenBinding
import com.talsatro.perfectgym.util.BACK
import com.talsatro.perfectgym.util.loadImage
import com.talsatro.perfectgym.util.subscribeForever
import com.talsatro.perfectgym.util.throttledClicks
import io.reactivex.Observable

/** Class details (ClassesDetails); back goes straight to the app model, as the bottom bar does. */
class ClassesDetailsScreen @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs), PGView<State, Event> {
    /**
     * Every screen event passes through this relay. A PublishRelay keeps no last value, so
     * anything emitted before a subscriber is attached is lost.
     */
    override val events: Relay<Event> = PublishRelay.create()
    private val b: ClassesDetailsScreenBinding
    val bottomNavigationBar: BottomNavigationBar get() = b.bottomNavigation
    private val bookingDialog = ClassesBookingDialog(context)
    private val rateAppDialog = RateAppDialog(context)
    /**
     * Set on each render; while it is null, cancel clicks are filtered out and send nothing.
     */
    private var userBookingId: Long? = null
    /**
     * Kept across renders, so a user's expand or collapse survives state updates until they tap
     * again.
     */
    private var expanded = false

    init {
        orientation = VERTICAL
        b = ClassesDetailsScreenBinding.inflate(LayoutInflater.from(context), this)
        // throttledClicks limits rapid repeated taps before the back event reaches the app model.
        b.classesDetailsBackButton.throttledClicks().map<AppEvent> { AppEvent.User.ChooseScreen(BACK) }.subscribeForever(DI.provideAppModel().events)
        b.swipeToRefreshClassesDetails.setOnRefreshListener { events.accept(Event.RefreshDetails) }
        // Each link changes only the local flag and redraws the description; the model never hears
        // about it.
        b.classesDetailsReadMoreText.setOnClickListener { expanded = true; renderDescription() }
        b.classesDetailsCollapseText.setOnClickListener { expanded = false; renderDescription() }
        // All child views' and dialogs' events are merged into the relay. For example, a tap on
        // the rate dialog's RateNow becomes Event.RateAppNow, and any other dialog event becomes
        // RateAppLater.
        Observable.merge<Event>(listOf(
                b.classesDetailsBox.bookS.map { Event.BookClassesClicked },
                b.classesDetailsBox.cancelS.filter { userBookingId != null }.map { Event.ClassesBooking(ClassesBookingFlow.Event.StartCancelling(userBookingId!!)) },
                b.classesDetailsBox.favouriteS.map { Event.ChangeIsFavourite },
                b.classesDetailsTrainerBox.eventS,
                b.classesDetailsSignUpFamilyButton.throttledClicks().map { Event.SignUpFamily },
                b.classesDetailsSnackBar.closeS.map { Event.HideOverlappingClassDialog },
                bookingDialog.events.map { Event.ClassesBooking(it) },
                rateAppDialog.events.map { if (it == RateAppDialog.Event.RateNow) Event.RateAppNow else Event.RateAppLater }
        )).subscribeForever(events)
    }

    /**
     * A null state clears every field and hides the conditional sections, because each read below
     * falls back to null or false.
     */
    override fun render(state: State?) {
        val c = state?.classesDetails
        val d = c?.details
        // Stored before anything else so the cancel filter in init uses the booking from this
        // state.
        userBookingId = c?.userBooking?.id
        // The swipe spinner follows app-wide busy, not this screen's own refresh alone.
        b.swipeToRefreshClassesDetails.isRefreshing = state?.isAppBusy == true
        b.classesDetailsImage.loadImage(url = d?.photoUrl, defaultImage = R.drawable.ic_photo_placeholder, centerCrop = true)
        b.classesDetailsBox.render(c, state?.isAppBusy == true)
        b.classesDetailsTrainerBox.render(d, state?.trainer)
        b.classesDetailsAboutText.text = d?.description
        // The about section is hidden when the description is null or empty.
        b.classesDetailsAboutInfo.isVisible = !d?.description.isNullOrEmpty()
        // Must run after the text is set, because it measures the new text's length.
        renderDescription()
        // Participants show only when state.showParticipants is true; otherwise the list is empty
        // and the section hides.
        val participants = state?.participants.orEmpty().takeIf { state?.showParticipants == true }.orEmpty()
        b.classesDetailsParticipantsInfo.isVisible = participants.isNotEmpty()
        // The count text is set even while the section is hidden.
        b.classesDetailsParticipantsInfo.text = DI.translate(R.string.android_classes_details_participants, null, participants.size)
        b.participantsIcons.render(participants)
        // The "not signed up" note needs a class that requires reservation and no booking by the
        // user.
        b.classesDetailsUserNotSignedUp.isVisible = d?.isReservationRequired == true && c?.userBooking == null
        // Bookings with a relation id belong to family members; the user's own booking has a null
        // one.
        val family = c?.bookings.orEmpty().filter { it.relationId != null }
        b.classesDetailsSignedUpFamilyMembersInfo.isVisible = family.isNotEmpty()
        // Rows are rebuilt from scratch on every render, so no stale family entry remains.
        b.classesDetailsFamilyMembersList.removeAllViews()
        family.forEach {
            b.classesDetailsFamilyMembersList.addView(TextView(context, null, 0, R.style.ClassesDetailsText).apply {
                // A standby member shows their queue position, or 1 when it is null.
                text = if (it.isStandby) DI.translate(R.string.android_classes_details_family_standby, null, it.name.orEmpty(), it.standbyPosition ?: 1) else it.name
            })
        }
        b.classesDetailsSignUpFamilyButton.isVisible = state?.showSignUpFamilyButton == true
        // With no overlapping sessions the text is null. Otherwise each session is listed as its
        // name and time, joined with commas.
        b.classesDetailsSnackBar.text = state?.classOverlappingInfo?.takeIf { it.isNotEmpty() }?.let { sessions ->
            DI.translate(R.string.android_classes_details_overlapping, null, sessions.joinToString { "${it.name} ${it.displayTime}" })
        }
        bookingDialog.render(state?.classesBookingFlowState)
        // The dialog's content comes from the app model at render time; State carries only whether
        // to show it.
        rateAppDialog.render(if (state?.showRateAppPrompt == true) DI.provideAppModel().rateAppDialogState else null)
    }

    /**
     * For example, a 200-character description that is not expanded is cut to 3 lines with "read
     * more" shown. A 100-character one shows in full with neither link.
     */
    private fun renderDescription() {
        val long = (b.classesDetailsAboutText.text?.length ?: 0) > COLLAPSED_CHARS
        b.classesDetailsAboutText.maxLines = if (long && !expanded) COLLAPSED_LINES else Int.MAX_VALUE
        b.classesDetailsReadMoreText.isVisible = long && !expanded
        b.classesDetailsCollapseText.isVisible = long && expanded
    }

    /**
     * Dismissed here so no dialog is left showing after the screen is taken off the window.
     */
    override fun onDetachedFromWindow() {
        bookingDialog.dismiss()
        rateAppDialog.dismiss()
        super.onDetachedFromWindow()
    }

    private companion object {
        /**
         * Descriptions longer than this many characters get the read-more and collapse links.
         */
        const val COLLAPSED_CHARS = 160
        const val COLLAPSED_LINES = 3
    }
}
