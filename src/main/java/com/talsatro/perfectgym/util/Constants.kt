/*
 * Shared time spans, delays, callback URIs, notification channel IDs and fixed instants used
 * across the app. The minute-based spans are built from DAY_IN_MINUTES, so a week is 7 * 1440 =
 * 10080 minutes.
 */
package com.talsatro.perfectgym.util

import org.threeten.bp.Instant

const val DAY_IN_SECONDS = 86400L
const val WEEK_DAYS = 7
const val DAY_IN_MINUTES = 1440
const val WEEK_IN_MINUTES = 7 * DAY_IN_MINUTES
/**
 * A month is taken as 30 days (43200 minutes), and a year below as 365 days (525600 minutes).
 */
const val MONTH_IN_MINUTES = 30 * DAY_IN_MINUTES
const val YEAR_IN_MINUTES = 365 * DAY_IN_MINUTES
const val GOLDEN_RATIO = 0.618
const val CLASSES_BOOKING_PERIOD_DAYS = 14L
const val CLASSES_GRACE_PERIOD = 7L
const val NOTIFICATIONS_GRACE_PERIOD = 183L
const val UPCOMING_CHARGES_PERIOD_MONTHS = 1L
const val CURRENT_TIME_FAST_INTERVAL = 300L
const val SPLASH_SCREEN_DELAY_MILLIS = 1000L
const val HIDE_SUCCEED_CHARGES_DELAY_MILLIS = 5000L
const val CONTRACT_FREEZE_CALLBACK = "pgg-d63e38cc-8ec3-493c-a07f-e49757ad8ff9://freeze.contract"
const val CONTRACT_PAYMENT_CALLBACK = "pgg-d63e38cc-8ec3-493c-a07f-e49757ad8ff9://payment.finished/contract"
const val PRODUCT_PAYMENT_CALLBACK = "pgg-d63e38cc-8ec3-493c-a07f-e49757ad8ff9://payment.finished/product"
const val CLASS_REMINDER_CHANNEL_ID = "ClassReminders"
const val PUSH_NOTIFICATIONS_CHANNEL_ID = "PushNotifications"
const val PERFECT_GYM_TRACKING_SERVICE_TYPE = "PerfectGym"

/**
 * These are vals rather than consts because Instant is not a compile-time constant. Instant.parse
 * needs ISO-8601 UTC text and throws on anything else, and that would happen when this file's
 * values are first loaded.
 */
val YEAR_2021 = Instant.parse("2021-01-01T00:00:00Z")
val YEAR_3000 = Instant.parse("3000-01-01T00:00:00Z")

const val APP_RATING_TIME_PERIOD_DAYS = 30L
const val APP_RATING_POSTPONE_TIME_PERIOD_DAYS = 7L
const val APP_RATING_BOOKINGS_NEEDED = 10
