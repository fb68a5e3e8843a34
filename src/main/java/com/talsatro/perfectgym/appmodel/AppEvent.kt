package com.talsatro.perfectgym.appmodel

import com.talsatro.perfectgym.profile.edit.UserAccountData
import com.talsatro.perfectgym.util.LifecycleCallbackType
import com.talsatro.perfectgym.util.Photo
import com.talsatro.perfectgym.util.PhotoSource
import com.talsatro.perfectgym.util.Screen

/**
 * Everything the app model handles: system signals and the user's actions sent by screen models.
 */
sealed class AppEvent {
    /**
     * These signals come from the platform rather than from a screen.
     */
    sealed class System : AppEvent() {
        /**
         * The app model acts only on CREATE (first time only) and RESUME.
         */
        data class Lifecycle(val screen: Screen, val type: LifecycleCallbackType) : System()
        /**
         * The app model ignores this event.
         */
        data class FineLocationPermissionGranted(val granted: Boolean) : System()
    }

    sealed class User : AppEvent() {
        data class ChooseScreen(val screen: Screen) : User()
        /** Picks the class that class details and class sign-up show. */
        data class ChooseClasses(val classesId: Long) : User()
        /**
         * This only runs a sync; no server call precedes it.
         */
        object Refresh : User()
        /** A null accountRelationId books for the user, else for that family member. */
        data class BookClasses(val classesId: Long, val accountRelationId: Long?) : User()
        data class CancelBooking(val bookingId: Long) : User()
        data class ChangeFavourite(val classesTypeId: Long) : User()
        data class RateClass(val ratingId: Long, val rating: Int) : User()
        data class DismissRating(val ratingId: Long) : User()
        data class PickPhoto(val source: PhotoSource) : User()
        data class SaveAccount(val data: UserAccountData, val photo: Photo?) : User()
        /**
         * Opens the store review and turns the rate-app prompt off for good.
         */
        object RateAppNow : User()
        /**
         * Hides the prompt and postpones its next appearance.
         */
        object RateAppLater : User()
    }
}
