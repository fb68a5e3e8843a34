/*
 * Moshi adapter between JSON strings and ClubsFilterType that upper-cases the text in both
 * directions; a null value passes through as null.
 */
package com.talsatro.perfectgym.util

import com.talsatro.perfectgym.appmodel.ClubsFilterType
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.util.Locale

object ClubsFilterTypeJsonAdapter {
    @FromJson
    fun fromJson(value: String?): ClubsFilterType? {
        return value?.let {
            // With Locale.US upper-casing, lower- or mixed-case input still matches a constant
            // name, but text that matches no constant makes valueOf throw
            // IllegalArgumentException.
            ClubsFilterType.valueOf(value.toUpperCase(Locale.US))
        }
    }

    @ToJson
    fun toJson(value: ClubsFilterType?): String? {
        return value?.name?.toUpperCase(Locale.US)
    }
}
