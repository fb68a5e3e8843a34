/*
 * Renders a mixed list of class rows and day header rows, and turns clicks on class rows into
 * events for the list view. Each item's layout id serves as its view type: onCreateViewHolder
 * inflates the matching holder, and onBindViewHolder passes the item to that holder's bind.
 * ListAdapter diffs new lists by id and equality, and each committed list change emits on
 * updateFinishedS. A class holder derives its row colour, button and label visibility from the
 * class details and bookings, and keeps one click subscription, which it replaces on every bind.
 */
package com.talsatro.perfectgym.classes.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.talsatro.perfectgym.DI
import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.classes.displayTime
import com.talsatro.perfectgym.classes.haveLastSpots
import com.talsatro.perfectgym.classes.haveOnlyStandbySpots
import com.talsatro.perfectgym.classes.isFull
import com.talsatro.perfectgym.data.FamilyReservationStatus
import com.talsatro.perfectgym.data.FamilyReservationStatus.AllOnRegularList
import com.talsatro.perfectgym.data.FamilyReservationStatus.FamilyMemberStandby
import com.talsatro.perfectgym.data.FamilyReservationStatus.UserAndFamilyMemberStandby
import com.talsatro.perfectgym.data.FamilyReservationStatus.UserStandby
import com.talsatro.perfectgym.data.label
import com.talsatro.perfectgym.databinding.ClassesItemBinding
import com.talsatro.perfectgym.databinding.DayItemBinding
import com.talsatro.perfectgym.util.ViewHolderBinder
import com.talsatro.perfectgym.util.cancelLoadImage
import com.talsatro.perfectgym.util.getCompatColor
import com.talsatro.perfectgym.util.loadImage
import com.talsatro.perfectgym.util.put
import com.talsatro.perfectgym.util.throttledClicks
import com.talsatro.perfectgym.util.toPx
import com.talsatro.perfectgym.util.names
import com.talsatro.perfectgym.util.displayDuration
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlin.Unit

class ClassesAdapter(private val context: Context,
                     private val events: Consumer<ClassesListView.Event>) : ListAdapter<Item, ClassesAdapter.Holder>(DiffCallBack) {

    /**
     * Gets one Unit from onCurrentListChanged each time a submitted list is committed, so
     * subscribers can act once the diff has been applied. A PublishRelay delivers only to
     * subscribers present at emission and replays nothing.
     */
    val updateFinishedS: Relay<Unit> = PublishRelay.create()

    override fun getItemViewType(position: Int): Int {
        // The layout resource id doubles as the view type, so onCreateViewHolder can switch on it
        // directly. This when has no else branch, so the compiler accepts these two cases as
        // covering every Item.
        return when (currentList[position]) {
            is ClassesItem -> R.layout.classes_item
            is DayItem -> R.layout.day_item
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val inflater = LayoutInflater.from(context)
        // Any view type other than the two layout ids reaches the else branch and throws.
        return when (viewType) {
            R.layout.classes_item -> ClassesViewHolder(inflater.inflate(R.layout.classes_item, parent, false))
            R.layout.day_item -> DayViewHolder(inflater.inflate(R.layout.day_item, parent, false))
            else -> throw IllegalArgumentException("unsupported viewType: $viewType")
        }
    }

    override fun onBindViewHolder(holder: Holder, position: Int) = holder.bind(currentList[position])

    override fun onCurrentListChanged(previousList: MutableList<Item>, currentList: MutableList<Item>) {
        updateFinishedS.put(Unit)
    }

    private object DiffCallBack : DiffUtil.ItemCallback<Item>() {
        /**
         * Rows match by id. A row whose id stays the same but whose fields change is treated as a
         * change to that row rather than a removal and insertion, because contents are compared
         * with equals.
         */
        override fun areItemsTheSame(oldItem: Item, newItem: Item): Boolean = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: Item, newItem: Item): Boolean = oldItem == newItem
    }

    /**
     * Because Holder is sealed, ClassesViewHolder and DayViewHolder are its only subclasses.
     */
    sealed class Holder(itemView: View) : ViewHolderBinder<Item>(itemView)

    inner class ClassesViewHolder(itemView: View) : Holder(itemView) {

        private val binding = ClassesItemBinding.bind(itemView)
        /**
         * Holds the click subscription from this holder's latest bind, or null before the first
         * bind.
         */
        private var clicks: Disposable? = null

        override fun bind(item: Item) {
            // The cast relies on getItemViewType pairing ClassesItem with this holder; any other
            // item would throw ClassCastException.
            val details = (item as ClassesItem).detailsWithBookings.details
            val bookings = item.detailsWithBookings.bookings
            binding.classesNameView.text = details.name
            binding.trainerIconView.loadImage(
                url = details.trainerPhotoUrl,
                defaultImage = R.drawable.ic_photo_placeholder,
                isCircle = true,
                roundedCornerRadius = 16.toPx(context)
            )
            binding.trainerNameView.text = details.trainerName
                ?: DI.translate(R.string.android_classes_details_trainer_name_placeholder)
            binding.clubNameView.text = details.clubName
            binding.classesTimeView.text = details.displayTime
            binding.classesDurationView.text = details.displayDuration()
            binding.classesFullView.isVisible = details.isFull()
            binding.classesLastSpotsView.isVisible = details.haveLastSpots
            binding.classesOnlyStandbySpotsView.isVisible = details.haveOnlyStandbySpots
            // Sign-up shows only for a class that is not full, has no booking by the user and
            // requires a reservation. For example, a full class hides it. INVISIBLE keeps its
            // space in the layout.
            binding.signUpForClassesButton.visibility = if (!details.isFull() && !item.detailsWithBookings.hasUserBooking() && details.isReservationRequired) VISIBLE else INVISIBLE
            // When no reservation is required, this label shows and the sign-up button above is
            // invisible, so the two never show together.
            binding.signUpForClassesOpen.visibility = if (!details.isReservationRequired) VISIBLE else GONE

            // Any booking, by the user or a family member, tints the row light blue. The same
            // colour is reused for the cancel button's background.
            val rowColorId = if (item.detailsWithBookings.hasBookings()) R.color.colorLightBlue else R.color.colorPrimary
            val rowColor = context.getCompatColor(rowColorId)
            binding.root.setBackgroundColor(rowColor)
            // Cancel shows only when the user has a booking and the class requires a reservation;
            // otherwise it is GONE.
            binding.cancelBookingButton.visibility = if (!item.detailsWithBookings.hasUserBooking() || !details.isReservationRequired) GONE else VISIBLE
            binding.cancelBookingButton.setBackgroundColor(rowColor)
            binding.classesIsFavourite.isVisible = details.isFavourite
            // The family section shows when at least one booking carries a relationId.
            binding.familyMembersGroup.isVisible = bookings.any { it.relationId != null }
            binding.familyMembersView.text = bookings.names
            renderWaitingListLabel(item.detailsWithBookings.familyReservationsStatus())
            // Each bind disposes the click stream of the holder's earlier bind and subscribes a new
            // merged one. Clicks are throttled to limit repeated events.
            val eventS = Observable.merge(binding.root.throttledClicks().map { ClassesListView.Event.ChooseDetails(details) },
                    binding.signUpForClassesButton.throttledClicks().map { ClassesListView.Event.StartBooking(details.id) },
                    binding.cancelBookingButton.throttledClicks().map { ClassesListView.Event.StartCancellingBooking(details.id) }
            )
            // Disposing first stops a recycled holder from still emitting events for the item it
            // showed before.
            clicks?.dispose()
            clicks = eventS.subscribe(events)
        }

        fun stopImageLoading() {
            binding.trainerIconView.cancelLoadImage()
        }

        private fun renderWaitingListLabel(status: FamilyReservationStatus) {
            // The label is hidden only for AllOnRegularList. Both family standby cases share one
            // text, and UserStandby takes its text from the status's label.
            val isVisible = status != AllOnRegularList
            val text = when (status) {
                AllOnRegularList -> ""
                FamilyMemberStandby -> DI.translate(R.string.android_classes_family_member_on_waiting_list)
                UserAndFamilyMemberStandby -> DI.translate(R.string.android_classes_family_member_on_waiting_list)
                is UserStandby -> status.label
            }
            setTextAndVisibility(isVisible, text)
        }

        private fun setTextAndVisibility(isVisible: Boolean, text: String) {
            // INVISIBLE rather than GONE keeps the row's height the same whether or not the label
            // shows.
            binding.waitingListGroup.visibility = if (isVisible) VISIBLE else INVISIBLE
            binding.waitingListTxt.text = text
        }
    }

    class DayViewHolder(itemView: View) : Holder(itemView) {

        private val binding = DayItemBinding.bind(itemView)

        override fun bind(item: Item) {
            // The cast relies on getItemViewType pairing DayItem with this holder.
            binding.weekDayView.text = (item as DayItem).dayOfWeek
            binding.dateView.text = item.displayDate
        }
    }
}
