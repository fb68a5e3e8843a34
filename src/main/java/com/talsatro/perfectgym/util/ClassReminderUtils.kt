/*
 * Maps reminder settings to a ClassReminderPeriod. Inactive reminders give NONE, the listed minute
 * counts map directly to their constants, and any other count goes to findBest.
 */
package com.talsatro.perfectgym.util

import com.talsatro.perfectgym.data.ClassReminderPeriod
import com.talsatro.perfectgym.data.ClassReminderPeriod.*
import com.talsatro.perfectgym.profile.settings.reminders.ClassReminderSettings

fun ClassReminderSettings.toPeriod() =
    if (isClassRemainderActive) {
        when (minutesBefore) {
            0 -> AT_TIME_OF_EVENT
            5 -> FIVE_MINUTES
            10 -> TEN_MINUTES
            15 -> QUARTER
            60 -> ONE_HOUR
            120 -> TWO_HOURS
            DAY_IN_MINUTES -> ONE_DAY
            2880 -> TWO_DAYS
            else -> findBest()
        }
    } else NONE

fun ClassReminderSettings.findBest(): ClassReminderPeriod =
    enumValues<ClassReminderPeriod>().firstOrNull { (minutesBefore ?: 0) < it.minutes } ?: TWO_DAYS
