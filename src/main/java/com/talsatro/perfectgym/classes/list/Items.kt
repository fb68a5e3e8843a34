package com.talsatro.perfectgym.classes.list

import com.talsatro.perfectgym.data.ClassesDetailsWithBookings
import com.talsatro.perfectgym.util.getDisplayLocalizedDate
import org.threeten.bp.ZoneId
import org.threeten.bp.format.TextStyle
import java.util.Locale

/** A row of ClassesListView. Ids tell rows apart (DiffUtil): class rows use the class id, day rows negative ids. */
sealed class Item {
    abstract val id: Long
}

/**
 * Day ids are -1 - epoch day: epoch day 0 gives -1 and epoch day 19000 gives -19001. They stay
 * negative and apart from class rows.
 */
data class DayItem(override val id: Long, val dayOfWeek: String, val displayDate: String) : Item()

data class ClassesItem(val detailsWithBookings: ClassesDetailsWithBookings) : Item() {
    /**
     * The class id keeps a class's row identity across renders, even when its bookings change.
     */
    override val id get() = detailsWithBookings.details.id
}

/** The classes by start time, each day's classes after a row for that day (in the device's time zone, as displayTime). */
fun List<ClassesDetailsWithBookings>.toItems(): List<Item> = sortedBy { it.details.startDate }
    .groupBy { it.details.startDate.atZone(ZoneId.systemDefault()).toLocalDate() }
    .flatMap { (day, classes) ->
        listOf(DayItem(-1 - day.toEpochDay(), day.dayOfWeek.getDisplayName(TextStyle.FULL, Locale.getDefault()),
            day.getDisplayLocalizedDate())) + classes.map(::ClassesItem)
    }
