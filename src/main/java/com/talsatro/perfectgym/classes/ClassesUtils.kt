package com.talsatro.perfectgym.classes

import com.talsatro.perfectgym.data.ClassesDetails
import com.talsatro.perfectgym.data.Session
import org.threeten.bp.Instant
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter

/**
 * HH is the 24-hour clock.
 */
private val hours = DateTimeFormatter.ofPattern("HH:mm")

/**
 * Uses the device's time zone at the time of the call.
 */
fun Instant.displayHour(): String = atZone(ZoneId.systemDefault()).format(hours)

/** "10:00 - 11:00" in the device's time zone. */
val ClassesDetails.displayTime get() = "${startDate.displayHour()} - ${endDate.displayHour()}"
val Session.displayTime get() = "${startDate.displayHour()} - ${endDate.displayHour()}"

/** The regular list is full (standby places may remain). */
fun ClassesDetails.isFull() = attendeesLimit?.let { attendeesCount >= it } ?: false

/**
 * Standby-only needs a full list and a standby limit above 0. Without an attendee limit the list
 * is never full.
 */
val ClassesDetails.haveOnlyStandbySpots get() = isFull() && attendeesStandbyLimit > 0

/** At most a tenth of the places (at least one) is left. */
val ClassesDetails.haveLastSpots get() = attendeesLimit?.let { !isFull() && it - attendeesCount <= maxOf(1, it / 10) } ?: false

/** A new booking is possible, on the regular list or standby. */
fun ClassesDetails.canBook() = isReservationRequired && (!isFull() || haveOnlyStandbySpots)

/** The sessions (other classes) whose time overlaps this class. */
fun ClassesDetails.overlapping(sessions: List<Session>) = sessions.filter { it.id != id && it.startDate < endDate && it.endDate > startDate }
