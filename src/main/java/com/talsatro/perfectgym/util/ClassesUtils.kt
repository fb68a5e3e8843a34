package com.talsatro.perfectgym.util

import com.talsatro.perfectgym.DI
import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.data.ClassBookingItem
import com.talsatro.perfectgym.data.ClassesDetails
import org.threeten.bp.Duration

/** Tags of class types (DbClassesType.tag holds the name). */
enum class ClassesTag {
    CARDIO, STRENGTH, MIND_BODY, DANCE, CYCLING, AQUA, MARTIAL_ARTS, OTHER;

    companion object {
        /**
         * A null or unknown name falls back to OTHER.
         */
        fun of(name: String?) = values().firstOrNull { it.name == name } ?: OTHER
    }
}

/**
 * Whole minutes, truncated: 10:00 to 11:00 gives 60, shown as "60 min".
 */
fun ClassesDetails.displayDuration() =
        DI.translate(R.string.android_classes_duration_minutes, null, Duration.between(startDate, endDate).toMinutes())

/** The family members' names of the bookings, comma separated. */
val List<ClassBookingItem>.names get() = mapNotNull { it.name }.joinToString(", ")
