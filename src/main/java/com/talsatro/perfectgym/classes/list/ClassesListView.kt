/*
 * A vertical RecyclerView of classes, shown through ClassesAdapter. The adapter gets this view's
 * relay and sends row clicks into it as Events. Rendering turns the class list into items grouped
 * under day rows before handing them to the adapter.
 */
package com.talsatro.perfectgym.classes.list

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import com.talsatro.perfectgym.data.ClassesDetails
import com.talsatro.perfectgym.data.ClassesDetailsWithBookings

/** A list of classes with day rows (ClassesAdapter); passes on the rows' clicks as events. */
class ClassesListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {

    /**
     * Choosing a row carries the full details; the booking events carry only the class id.
     */
    sealed class Event {
        data class ChooseDetails(val details: ClassesDetails) : Event()
        data class StartBooking(val classesId: Long) : Event()
        data class StartCancellingBooking(val classesId: Long) : Event()
    }

    /**
     * A PublishRelay, so listeners only receive clicks made after they subscribe.
     */
    val events: Relay<Event> = PublishRelay.create()
    /**
     * Public so callers can reach the adapter directly.
     */
    val classesAdapter = ClassesAdapter(context, events)

    init {
        layoutManager = LinearLayoutManager(context)
        adapter = classesAdapter
    }

    /**
     * toItems sorts the classes, groups them by local date and puts a day row before each group.
     */
    fun render(classes: List<ClassesDetailsWithBookings>) = classesAdapter.submitList(classes.toItems())
}
