/*
 * Declares the data contract for a dashboard: one immutable State snapshot of feature flags, lists
 * and optional details, a sealed set of Events a view can send back, and small value types that
 * the state carries. State is a data class, so it is changed by copying it with new values rather
 * than by mutating fields.
 */
package com.talsatro.perfectgym.home

import com.talsatro.perfectgym.data.BookedPersonalTraining
import com.talsatro.perfectgym.data.FullClassesDetailsWithBookings
import com.talsatro.perfectgym.data.HomeClubInfo
import com.talsatro.perfectgym.profile.perfectscore.PerfectScoreLevelType
import com.talsatro.perfectgym.util.ClassesTag
import org.threeten.bp.Instant

interface Home {

    /**
     * With every default applied, State() describes an idle, empty screen: nothing in progress,
     * every feature flag false, empty lists, null details and zero counters. Nullable fields such
     * as goalProgress or ratingItem use null to mean there is nothing to show.
     */
    data class State(
        val isInProgress: Boolean = false,
        val classesEnabled: Boolean = false,
        val referralsEnabled: Boolean = false,
        val checkInEnabled: Boolean = false,
        val classRatingEnabled: Boolean = false,
        val productPaymentsEnabled: Boolean = false,
        val personalTrainingsEnabled: Boolean = false,
        val facilityBookingEnabled: Boolean = false,
        val companiesItems: List<CompanyItem> = emptyList(),
        val upcomingClasses: List<FullClassesDetailsWithBookings> = emptyList(),
        val goalProgress: GoalProgressData? = null,
        val selectedCompanyName: String? = null,
        val selectedCompanyPhotoUrl: String? = null,
        val ratingItem: RatingItem? = null,
        val homeClubInfo: HomeClubInfo? = null,
        val goalEnabled: Boolean = false,
        val newNotifications: Int = 0,
        val perfectScoreAvailable: Boolean = false,
        val perfectScore: Int = 0,
        val perfectScoreLevelType: PerfectScoreLevelType? = null,
        val upcomingPersonalTrainings: List<BookedPersonalTraining> = emptyList(),
        val shouldStartInAppUpdateFlow: Boolean = false,
        val shouldShowClassesReminderPermissionDialog: Boolean = false,
        val showRateAppPrompt: Boolean = false,
        val bannerUrl: String? = null
    )

    /**
     * The class is sealed, so every subtype is declared here and a when over Event can be
     * exhaustive without an else branch. Only ChooseCompany and ChooseClassesDetails carry data;
     * the rest are singleton objects.
     */
    sealed class Event {
        data class ChooseCompany(val remoteAccountId: Long) : Event()
        object AddNewMemberships : Event()
        object BookPt : Event()
        object ChooseMemberships : Event()
        object ChooseClasses : Event()
        data class ChooseClassesDetails(val classesId: Long) : Event()
        object ChooseCheckIn : Event()
        object ChooseBuyProducts : Event()
        object ChooseRateClasses : Event()
        object ChooseBookedPersonalTrainings : Event()
        object ChooseHomeClubDetails : Event()
        object OpenGoalScreen : Event()
        object OpenSetGoalScreen : Event()
        object ChooseFacilityBooking : Event()
        object ChooseAlarmSettings : Event()
        object HideAlarmSettingsDialog : Event()
        object ChoosePushNotificationHistory : Event()
        object ChoosePerfectScore : Event()
        object SendReferralCode : Event()
        object RefreshDashboard : Event()
        object ActivityPaused : Event()
        object ActivityResumed : Event()
        object InAppUpdateError : Event()
        object DashboardOpened : Event()
        object RateAppNow : Event()
        object RateAppLater : Event()
        object BannerClicked : Event()
    }

    /**
     * The name and photo URL default to null and companyClubs to 0, so an item can be built from
     * remoteAccountId alone.
     */
    data class CompanyItem(
        val remoteAccountId: Long,
        val companyName: String? = null,
        val companyPhotoUrl: String? = null,
        val companyClubs: Int = 0,
    )

    /**
     * progressPercent is a plain Int with no range check here.
     */
    data class GoalProgressData(
        val progressPercent: Int,
        val progressTitle: String,
        val progressSubTitle: String,
    )

    /**
     * lastTrainingDate and lastTrainingClub may each be null, whatever the classes list holds.
     */
    data class RatingItem(
        val classes: List<ClassesTag>,
        val lastTrainingDate: Instant?,
        val lastTrainingClub: String?,
    )
}
