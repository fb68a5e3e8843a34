/*
 * Shows one class's details and the user's booking in a vertical column of text views built in
 * code, above a row of favourite, book and cancel buttons. The buttons' throttled clicks are
 * exposed as streams for the screen to subscribe to. render takes the loaded class, or null while
 * there is none, together with the app's busy flag; it sets the texts, picks which buttons are
 * visible and disables book and cancel while busy.
 */
package com.talsatro.perfectgym.classes

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.talsatro.perfectgym.DI
import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.data.ClassesDetails
import com.talsatro.perfectgym.data.FamilyReservationStatus
import com.talsatro.perfectgym.data.FullClassesDetailsWithBookings
import com.talsatro.perfectgym.data.label
import com.talsatro.perfectgym.util.displayDuration
import com.talsatro.perfectgym.util.getDisplayLocalizedDate
import com.talsatro.perfectgym.util.render
import com.talsatro.perfectgym.util.throttledClicks
import org.threeten.bp.ZoneId

/** The class's name, time, duration, club, spots and the user's booking, with favourite, book and cancel. */
class ClassesDetailsBoxView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    /**
     * Each call adds its view at once, so the order of these property declarations is the order on
     * screen.
     */
    private fun text(style: Int) = TextView(context, null, 0, style).also { addView(it) }
    private val name = text(R.style.ClassesDetailsName)
    private val time = text(R.style.ClassesDetailsText)
    private val duration = text(R.style.ClassesDetailsText)
    private val club = text(R.style.ClassesDetailsText)
    private val spots = text(R.style.ClassesDetailsText)
    private val userBooking = text(R.style.ClassesDetailsLink)
    /**
     * The button row goes below the texts; init fills it after all property initializers have run.
     */
    private val buttons = LinearLayout(context).also { addView(it) }
    val favouriteButton = ImageButton(context).apply { setImageResource(R.drawable.ic_classes_favourite) }
    val bookButton = Button(context).apply { setText(R.string.android_classes_details_book) }
    val cancelButton = Button(context).apply { setText(R.string.android_classes_details_cancel) }
    val favouriteS = favouriteButton.throttledClicks()
    val bookS = bookButton.throttledClicks()
    val cancelS = cancelButton.throttledClicks()

    init {
        orientation = VERTICAL
        listOf(favouriteButton, bookButton, cancelButton).forEach(buttons::addView)
        // The favourite button shows only an image, so it gets a spoken description.
        favouriteButton.contentDescription = DI.translate(R.string.android_classes_details_favourite)
    }

    fun render(c: FullClassesDetailsWithBookings?, busy: Boolean) {
        val d = c?.details
        name render d?.name
        // The date and hours use the device's time zone.
        time render d?.let { "${it.startDate.atZone(ZoneId.systemDefault()).toLocalDate().getDisplayLocalizedDate()}, ${it.displayTime}" }
        duration render d?.displayDuration()
        club render d?.clubName
        spots render d?.let(::spotsText)
        val booking = c?.userBooking
        userBooking render booking?.let {
            // A standby booking with no known position is shown as position 1.
            if (it.isStandby) FamilyReservationStatus.UserStandby(it.standbyPosition ?: 1).label
            else DI.translate(R.string.android_classes_details_signed_up)
        }
        favouriteButton.isVisible = d != null
        favouriteButton.isActivated = d?.isFavourite == true
        // A class that is not a favourite shows its icon at 30% opacity.
        favouriteButton.alpha = if (d?.isFavourite == true) 1f else 0.3f
        // Book shows only without an own booking and while canBook holds; e.g. limit 20 and 20
        // attendees with standby limit 0 hides it, with standby limit 5 shows it.
        bookButton.isVisible = d != null && booking == null && d.canBook()
        // Cancel is offered only for classes that take reservations.
        cancelButton.isVisible = booking != null && d?.isReservationRequired == true
        bookButton.isEnabled = !busy
        cancelButton.isEnabled = !busy
    }

    /**
     * The order of cases matters: no reservation first, no limit gives no text, and full with
     * standby places comes before plain full; e.g. limit 20 and 18 attendees leaves 2, at most
     * 20/10, so the last-spots text gets (2, 20), while 10 attendees gives the regular text with
     * (10, 20).
     */
    private fun spotsText(d: ClassesDetails): String? {
        val limit = d.attendeesLimit
        return when {
            !d.isReservationRequired -> DI.translate(R.string.android_classes_details_no_reservation)
            limit == null -> null
            d.haveOnlyStandbySpots -> DI.translate(R.string.android_classes_details_standby_only)
            d.isFull() -> DI.translate(R.string.android_classes_list_full)
            else -> DI.translate(if (d.haveLastSpots) R.string.android_classes_details_last_spots else R.string.android_classes_details_spots,
                    null, limit - d.attendeesCount, limit)
        }
    }
}
