/*
 * Declares the state, events and per-class item model for the class-rating screen that
 * RateClassActivity binds. State holds the pending ratings plus flags for progress and the
 * rate-app dialog. Events cover editing, dismissing and submitting single ratings, lifecycle
 * signals and the two rate-app dialog choices.
 */
package com.talsatro.perfectgym.classes.rating

import com.talsatro.perfectgym.util.ClassesTag
import org.threeten.bp.Instant

interface RateClass {
    data class State(
        val pendingRatings: List<ClassRating>,
        val isInProgress: Boolean = false,
        val showRateAppDialog: Boolean = false
    )

    sealed class Event {
        object Refresh : Event()
        /**
         * A rating left out defaults to 0.
         */
        data class ClassRatingChanged(val id: Long, val rating: Int = 0) : Event()
        data class DismissClassRating(val id: Long) : Event()
        data class RateClass(val id: Long, val rating: Int = 0) : Event()
        object ActivityResumed : Event()
        object ActivityPaused : Event()
        object RateAppNow : Event()
        object RateAppLater : Event()
    }

    data class ClassRating(
        val id: Long,
        val classTagType: ClassesTag,
        val title: String,
        val startDate: Instant,
        val clubName: String,
        val rating: Int,
        val isShowingThankYou: Boolean = false
    )
}
