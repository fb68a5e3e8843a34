/*
 * Pairs a reminder on/off flag with an optional count of minutes.
 */
package com.talsatro.perfectgym.profile.settings.reminders

data class ClassReminderSettings(val isClassRemainderActive: Boolean, val minutesBefore: Int?)
