/*
 * Converts the field types of the entities that SQLite cannot hold directly to and from column
 * values for Room. Instants and dates pass null through both ways, while the enum readers never
 * return null and fall back to a default on input they do not recognise.
 */
package com.talsatro.perfectgym.db

import androidx.room.TypeConverter
import com.talsatro.perfectgym.data.DbGoalActivityType
import com.talsatro.perfectgym.data.ValidityTrigger
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate

/** Instants and dates are stored as ISO strings, enums by name (ValidityTrigger) or ordinal. */
class RoomConverters {
    @TypeConverter fun instantToString(value: Instant?): String? = value?.toString()
    @TypeConverter fun fromStringToInstant(value: String?): Instant? = value?.let(Instant::parse)
    @TypeConverter fun localDateToString(value: LocalDate?): String? = value?.toString()
    @TypeConverter fun fromStringToLocalDate(value: String?): LocalDate? = value?.let(LocalDate::parse)
    @TypeConverter fun validityTriggerToString(value: ValidityTrigger): String = value.name
    /**
     * A stored "Purchase" reads as Purchase; null or any other text reads as Unknown.
     */
    @TypeConverter fun fromStringToValidityTrigger(value: String?): ValidityTrigger =
            ValidityTrigger.values().firstOrNull { it.name == value } ?: ValidityTrigger.Unknown
    @TypeConverter fun dbGoalActivityTypeToInt(value: DbGoalActivityType): Int = value.ordinal
    /**
     * getOrElse maps an ordinal outside 0 to 5, e.g. 6 or -1, to Other instead of throwing.
     */
    @TypeConverter fun fromIntToDbGoalActivityType(value: Int): DbGoalActivityType =
            DbGoalActivityType.values().getOrElse(value) { DbGoalActivityType.Other }
}
