/*
 * Shows each pending rating as a row with stars, send and dismiss, plus pull-to-refresh and the
 * rate-app dialog. Row bindings are kept in a map by class id and reused across renders. Rows
 * whose ids leave the state are removed, and the rest are moved to match the state's order. Row
 * listeners send events tagged with the row's id. Star changes flow to the model and come back as
 * the rendered rating.
 */
package com.talsatro.perfectgym.classes.rating

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.core.view.isVisible
import com.jakewharton.rxrelay2.PublishRelay
import com.talsatro.perfectgym.DI
import com.talsatro.perfectgym.PGView
import com.talsatro.perfectgym.classes.rating.RateClass.Event
import com.talsatro.perfectgym.databinding.RateClassItemBinding
import com.talsatro.perfectgym.databinding.RateClassScreenBinding
import com.talsatro.perfectgym.util.subscribeForever
import com.talsatro.perfectgym.util.throttledClicks
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle

/** Pending ratings under the toolbar (the activity's action bar); pull to refresh; the rate-app dialog. */
class RateClassScreen(context: Context) : LinearLayout(context), PGView<RateClass.State, Event> {
    override val events: PublishRelay<Event> = PublishRelay.create()
    /**
     * Orientation is set before inflating, because apply runs on this view before it is passed as
     * the parent.
     */
    private val binding = RateClassScreenBinding.inflate(LayoutInflater.from(context), this.apply { orientation = VERTICAL })
    val toolbar = binding.rateClassToolbar
    private val list = binding.rateClassList
    /**
     * Each key's binding root is a child of the list, while that id is in the last state.
     */
    private val rows = HashMap<Long, RateClassItemBinding>()
    /**
     * Medium date with short time, formatted in the device's time zone.
     */
    private val dateFormat = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT).withZone(ZoneId.systemDefault())
    private val rateAppDialog = RateAppDialog(context)

    init {
        binding.rateClassSwipeRefresh.setOnRefreshListener { events.accept(Event.Refresh) }
        rateAppDialog.events.map { if (it == RateAppDialog.Event.RateNow) Event.RateAppNow else Event.RateAppLater }.subscribeForever(events)
    }

    override fun render(state: RateClass.State?) {
        // A null state leaves the screen as it was drawn last.
        state ?: return
        binding.rateClassSwipeRefresh.isRefreshing = state.isInProgress
        (rows.keys - state.pendingRatings.map { it.id }.toSet()).forEach { list.removeView(rows.remove(it)!!.root) }
        // If the child at position i is not this rating's row, the row is detached and inserted at
        // i. For example, after the first rating is removed, each remaining row moves up by one.
        state.pendingRatings.forEachIndexed { i, rating ->
            val row = rows.getOrPut(rating.id) { newRow(rating.id) }
            if (list.getChildAt(i) != row.root) list.run { removeView(row.root); addView(row.root, i) }
            row.rateClassItemTitle.text = rating.title
            // The tag's enum name is shown with underscores as spaces, so A_B shows as "A B".
            row.rateClassItemTag.text = rating.classTagType.name.replace('_', ' ')
            row.rateClassItemDate.text = dateFormat.format(rating.startDate)
            row.rateClassItemClub.text = rating.clubName
            row.rateClassItemRating.rating = rating.rating.toFloat()
            // Send stays disabled until at least one star is chosen.
            row.rateClassItemSend.isEnabled = rating.rating > 0
            // The thank-you replaces the controls while the sent row is still pending.
            row.rateClassItemControls.isVisible = !rating.isShowingThankYou
            row.rateClassItemThankYou.isVisible = rating.isShowingThankYou
        }
        // The dialog's content is read from the app model; the state only says whether to show it.
        rateAppDialog.render(if (state.showRateAppDialog) DI.provideAppModel().rateAppDialogState else null)
    }

    /**
     * The listeners capture this row's id, so every event from the row names its class.
     */
    private fun newRow(id: Long) = RateClassItemBinding.inflate(LayoutInflater.from(context), list, false).apply {
        rateClassItemRating.keyProgressIncrement = 1 // one star a key press
        // The fromUser check keeps the rating set during render from being sent back as a user
        // change.
        rateClassItemRating.setOnRatingBarChangeListener { _, value, fromUser -> if (fromUser) events.accept(Event.ClassRatingChanged(id, value.toInt())) }
        // The star value is read from the bar when the user taps send, not from the last state.
        rateClassItemSend.throttledClicks().map { Event.RateClass(id, rateClassItemRating.rating.toInt()) }.subscribeForever(events)
        rateClassItemDismiss.throttledClicks().map { Event.DismissClassRating(id) }.subscribeForever(events)
    }

    /**
     * The dialog is dismissed so it does not stay open after the screen leaves the window.
     */
    override fun onDetachedFromWindow() {
        rateAppDialog.dismiss()
        super.onDetachedFromWindow()
    }
}
