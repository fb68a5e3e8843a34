/*
 * Defines a single-method logging contract for named events that carry an optional
 * string-to-string payload, plus the catalogue of events that callers log through it. Callers may
 * pass any number of events; the vararg overload turns them into a list and hands it to the one
 * abstract method, so implementations only handle lists. Events are `Event` instances with a name
 * and a payload; `ScreenEvent` is a sealed subset whose members are almost all singleton objects
 * with a fixed name and an empty payload. Three data classes put an id into the payload as a
 * decimal string.
 */
package com.talsatro.perfectgym.util

/**
 * Because `fun interface` allows only one abstract member and the vararg overload has a body, a
 * lambda such as `EventLogger { events -> ... }` implements the whole contract by supplying the
 * list version.
 */
fun interface EventLogger {

    /**
     * Convenience entry point: `log(a, b)` results in exactly one call to `log(listOf(a, b))` with
     * the order kept, and `log()` with no arguments forwards an empty list, so implementations
     * must accept an empty list.
     */
    fun log(vararg events: Event) {
        // `events` is an `Array<out Event>` here; `toList()` builds a `List` so the call resolves
        // to the abstract overload below rather than recursing into this one.
        log(events.toList())
    }

    /**
     * The only abstract member and the single point every implementation handles. The shown code
     * neither filters nor deduplicates: the same event object logged twice arrives twice, in the
     * order given.
     */
    fun log(events: List<Event>)

    /**
     * Nested in the interface, so outside code names these as `EventLogger.ScreenEvent.Login` and
     * so on. Being sealed, a `when` over a `ScreenEvent` can be exhaustive. `name` and `payload`
     * are plain constructor parameters, not properties; they are only forwarded to `Event`, which
     * stores them. The non-null `payload` type with an `emptyMap()` default means every
     * `ScreenEvent` carries a non-null map.
     */
    sealed class ScreenEvent(
        name: String,

        payload: Map<String, String> = emptyMap()
    ) : Event(name, payload) {
        // Each `object` is a singleton, so every log of it passes the same instance. The string
        // literal, not the Kotlin identifier, is what reaches the logger, so renaming the object
        // leaves logged data unchanged while editing the string changes it.
        object ProductsRefresh : ScreenEvent("products_Refresh")
        object ProductsChangeQuery : ScreenEvent("products_ChangeQuery")
        object ProductsPaymentProcessed : ScreenEvent("products_PaymentProcessed")
        object ProductsRetryPayment : ScreenEvent("products_RetryPayment")
        object ProductsDismissPayment : ScreenEvent("products_DismissPayment")
        object ProductsGeneratePaymentLink : ScreenEvent("products_GeneratePaymentLink")
        object SelectClubForProducts : ScreenEvent("products_SelectClubForProducts")
        // Not every name has a `screen_Action` form with an underscore; consumers that split names
        // on `_` must allow for names such as this one with no prefix.
        object ReferralPrizeDetails : ScreenEvent("referralPrizeDetails")
        object ReferralsGenerateReferral : ScreenEvent("referrals_GenerateReferral")
        object ReferralsPrizeClick : ScreenEvent("referrals_PrizeClick")
        object ReferralsRefresh : ScreenEvent("referrals_Refresh")

        // Identifier and logged string can differ: `Login` is logged as `welcome_ChooseLogin` and
        // `Register` as `welcome_ChooseRegistration`, so look up the string when tracing an event
        // in logged output.
        object Login : ScreenEvent("welcome_ChooseLogin")
        object Register : ScreenEvent("welcome_ChooseRegistration")
        object Logout : ScreenEvent("profile_Logout")
        object EmailProvided : ScreenEvent("login_EmailProvided")
        object PasswordForgotten : ScreenEvent("login_PasswordForgotten")
        object NoPasswordBack : ScreenEvent("nopassword_Back")
        // Logged under the `login_` prefix even though the identifier starts with `NoPassword`.
        object NoPasswordRegister : ScreenEvent("login_Register")
        object PasswordBack : ScreenEvent("password_Back")
        object PasswordProvided : ScreenEvent("login_PasswordProvided")
        object PasswordResetRequest : ScreenEvent("login_PasswordResetRequest")
        object PasswordResetBackToLogin : ScreenEvent("login_PasswordResetBackToLogin")
        object PasswordResetOpenEmailApp : ScreenEvent("login_PasswordResetOpenEmailApp")
        object PasswordResetResendLinkRequest : ScreenEvent("login_PasswordResetResendLinkRequest")
        object WelcomeJoinOnline : ScreenEvent("welcome_JoinOnline")
        object LoginJoinOnline : ScreenEvent("login_JoinOnline")
        object RequestOnLineJoin : ScreenEvent("login_RequestOnLineJoin")
        object FindMembershipEmailProvided : ScreenEvent("findMembership_emailProvided")
        object FindMembershipChangeQuery : ScreenEvent("findMembership_changeQuery")
        object FindMembershipChooseCompany : ScreenEvent("findMembership_chooseCompany")
        object FindMembershipConfirmEmailOpenEmailApp : ScreenEvent("findMembership_openEmailApp")
        object FindMembershipConfirmEmailSkip : ScreenEvent("findMembership_skipEmailConfirmation")
        object FindMembershipConfirmEmailContinue : ScreenEvent("findMembership_ConfirmEmailContinue")
        object FindMembershipConfirmEmailRefresh : ScreenEvent("findMembership_ConfirmEmailRefresh")
        object FindMembershipConfirmEmailResendActivationLink :
            ScreenEvent("findMembership_ResendConfirmationLink")

        // Another name with no screen prefix, like `refreshContracts`, `changeUnits` and
        // `openingHours` further down.
        object StartSettings : ScreenEvent("startSettings")

        object CheckWhyNoMembershipFound : ScreenEvent("membership_CheckWhyNoMembership")
        object OpenEmailApp : ScreenEvent("membership_emailapp")
        object MembershipRefresh : ScreenEvent("membership_Refresh")
        object MembershipBack : ScreenEvent("membership_Back")
        object MembershipDiscoverAsAGuest : ScreenEvent("membership_DiscoverAsAGuest")
        object MembershipSelectMembership : ScreenEvent("membership_SelectMembership")
        object MembershipStartNow : ScreenEvent("membership_StartNow")
        object MembershipTryNewEmail : ScreenEvent("membership_TryNewEmail")
        object MembershipResendActivationLink : ScreenEvent("membership_ResendActivationLink")
        object RegistrationShowTerms : ScreenEvent("registration_ShowTerms")
        object RegistrationRegister : ScreenEvent("registration_Register")
        object ShowTerms : ScreenEvent("profile_ShowTerms")
        object BuyContract : ScreenEvent("contracts_BuyContract")
        object ChooseContractDetails : ScreenEvent("contracts_ChooseContractDetails")

        object RefreshContracts : ScreenEvent("refreshContracts")

        object ChangeUnits : ScreenEvent("changeUnits")

        object ChangePassword : ScreenEvent("changePassword_SendEmail")
        object SaveUserAccount : ScreenEvent("editProfile_SaveUserAccount")
        object DeleteAccount : ScreenEvent("profile_DeleteAccount")
        object ChooseScreen : ScreenEvent("profile_ChooseScreen")
        object SelectActivityType : ScreenEvent("goalWizard_SelectActivityType")
        object SelectTrackingService : ScreenEvent("goalWizard_SelectTrackingService")
        object SelectGoalType : ScreenEvent("goalWizard_SelectGoalType")
        object GoalWizardSetGoal : ScreenEvent("goalWizard_SetGoal")
        object GoalWizardConfirm : ScreenEvent("goalWizard_Navigation_Confirm")
        object GoalWizardCancel : ScreenEvent("goalWizard_Navigation_Cancel")
        // The `home_` strings from here on are grouped by the string prefix, which is the only
        // field a consumer sees; the identifiers do not repeat the prefix consistently.
        object HomeBookPersonalTraining : ScreenEvent("home_BookPersonalTraining")
        object HomeChooseAlarmSettings : ScreenEvent("home_ChooseAlarmSettings")
        object HomeChooseBookedPersonalTrainings :
            ScreenEvent("home_ChooseBookedPersonalTrainings")

        object ChooseCheckIn : ScreenEvent("home_ChooseCheckIn")
        object HomeChooseClubDetails : ScreenEvent("home_ChooseClubDetails")
        object HomeChooseFacilityBooking : ScreenEvent("home_ChooseFacilityBooking")
        object ChooseBuyProducts : ScreenEvent("home_ChooseBuyProducts")
        object ChooseClasses : ScreenEvent("home_ChooseClasses")
        object ChooseRateClass : ScreenEvent("home_ChooseRateClass")
        object ChoosePerfectScore : ScreenEvent("home_ChoosePerfectScore")

        object AddNewMemberships : ScreenEvent("home_AddNewMemberships")
        object SendReferralCode : ScreenEvent("home_SendReferralCode")
        object OpenSetGoalScreen : ScreenEvent("home_OpenSetGoalScreen")
        object RefreshPersonalTrainings : ScreenEvent("ptTrainers_RefreshTrainings")

        object ClubRefreshDetails : ScreenEvent("clubDetailsUi_RefreshDetails")
        object ChooseOpenHours : ScreenEvent("clubDetailsUi_ChooseOpenHours")
        object ChooseClubClasses : ScreenEvent("clubDetailsUi_ChooseClubClasses")
        object ChoosePhoto : ScreenEvent("clubDetailsUi_ChoosePhoto")
        object ChangeFavouriteState : ScreenEvent("clubDetails_ChangeFavouriteState")
        object CancelChangingUnits : ScreenEvent("cancelChangingUnits")
        object ChooseSettings : ScreenEvent("chooseSettings")
        object ChooseTrainerDetails : ScreenEvent("chooseTrainerDetails")
        object HideTrainerDetails : ScreenEvent("hideTrainerDetails")
        object SetTrainerFavorite : ScreenEvent("trainerDetails_SetFavourite")
        object GenerateNewCode : ScreenEvent("checkInQrCode_GenerateNewCode")
        object GenerateNewCodeForFamilyMember : ScreenEvent("checkInQrCode_GenerateNewCodeForFamilyMember")
        object OpenPrivacySettings : ScreenEvent("classesDetailsScreen_OpenPrivacySettings")
        object ChooseIntegration : ScreenEvent("integrations_ChooseIntegration")
        object ConnectIntegration : ScreenEvent("integrations_ConnectIntegration")
        object RefreshIntegrations : ScreenEvent("integrations_Refresh")
        object SwitchConfiguration : ScreenEvent("intDetails_SwitchConfiguration")
        object DisconnectIntegration : ScreenEvent("intDetails_DisconnectIntegration")
        object CancelDisconnection : ScreenEvent("intDetails_CancelDisconnection")
        object ConfirmDisconnection : ScreenEvent("intDetails_ConfirmDisconnection")
        object ClubItemClicked : ScreenEvent("classesFilter_ClubItemClicked")
        object ChangeFavouriteFilterSettings :
            ScreenEvent("classesFilter_ChangeFavouriteFilterSettings")

        object FilterCheckAllClubsClick : ScreenEvent("classesFilter_CheckAllClubsClick")
        object FilterUncheckAllClubsClick : ScreenEvent("classesFilter_UncheckAllClubsClick")
        object FilterChooseClub : ScreenEvent("filterClub_ChooseClub")
        object MarkNotificationsAsRead : ScreenEvent("notifications_MarkAllAsRead")
        object RefreshNotificationsHistory : ScreenEvent("notifications_Refresh")
        object NotificationChangeSettings : ScreenEvent("notificationsSettings_ChangeSettingEvent")

        object NotificationUpdateAccountSettings :
            ScreenEvent("notificationsSettings_UpdateAccountSettingsEvent")

        object PerfectScoreSeeRanking : ScreenEvent("perfectScore_SeeRanking")
        object ShowPerfectScoreExplanation : ScreenEvent("perfectScore_ShowExplanation")
        object RefreshPerfectScore : ScreenEvent("perfectScore_RefreshPerfectScore")
        // String matching is case-sensitive, and this name starts with an uppercase letter while
        // its neighbours start with `perfectScore_`, so they do not share one exact prefix.
        object PerfectScoreCheckAwards : ScreenEvent("PerfectScore_checkAwards")
        object PickPhoto : ScreenEvent("editProfile_PickPhoto")

        object MapChooseClubDetails : ScreenEvent("map_ChooseClubDetails")
        object MapSelectClub : ScreenEvent("map_SelectClub")
        object MapChooseFilter : ScreenEvent("map_ChooseFilter")
        object MapChooseList : ScreenEvent("map_ChooseList")
        object MapCameraChange : ScreenEvent("map_CameraChange")

        object ActivitiesFilter : ScreenEvent("activities_ActivitiesFilter")
        object ChooseFilter : ScreenEvent("clubs_ChooseFilter")
        object ChooseMap : ScreenEvent("clubs_ChooseMap")
        object ChooseClubDetails : ScreenEvent("clubs_ChooseClubDetails")
        object RefreshClubs : ScreenEvent("clubs_RefreshClubs")
        object ActivitiesRefresh : ScreenEvent("activities_Refresh")
        object SelectActivities : ScreenEvent("activitiesFilter_SelectActivities")

        object ActivityDetails : ScreenEvent("activities_ActivityDetails")

        object DetailsActivityStart : ScreenEvent("activityDetails_ActivityStart")
        object DetailsActivityConfirm : ScreenEvent("activityDetails_ActivityConfirm")
        object DetailsActivityCancel : ScreenEvent("activityDetails_ActivityCancel")
        // Despite the identifier, this object logs the confirm-booking name; `DetailsClassBooking`
        // and `DetailsClassUnbooking` below log the separate booking and unbooking names.
        object DetailsClassBookingUnbooking :
            ScreenEvent("classesDetailsScreen_ConfirmBooking")

        object DetailsClassBooking : ScreenEvent("classesDetailsScreen_Booking")
        object DetailsClassUnbooking : ScreenEvent("classesDetailsScreen_Unboking")
        object ParticipantsRefresh : ScreenEvent("classesParticipants_Refresh")
        object ClassesRefreshDetails : ScreenEvent("classesDetailsScreen_RefreshDetails")
        object ClassesDetailsStartClassBooking :
            ScreenEvent("classesDetailsScreen_StartClassBooking")

        object ClassesDetailsStartPtCancelling :
            ScreenEvent("classesDetailsScreen_StartPtCancelling")

        object ClassesHideClassReminderDialog :
            ScreenEvent("classes_ClassesHideClassReminderDialog")

        object ClassesDetailsHideClassReminderDialog :
            ScreenEvent("classesDetailsScreen_HideClassReminderDialog")

        object ClassesDetailsSignUpFamily : ScreenEvent("classesDetailsScreen_SignUpFamily")
        object ClassesDetailsOpenClassReminderSettings :
            ScreenEvent("classesDetailsScreen_OpenClassReminderSettings")

        object ClassesDetailsChangeIsFavourite :
            ScreenEvent("classesDetailsScreen_ChangeIsFavourite")

        object ClassesDetailsCancelPtBooking : ScreenEvent("classesDetailsScreen_CancelPtBooking")
        object ParticipantsShowInstagramProfile :
            ScreenEvent("classesParticipants_ShowInstagramProfile")

        // Unlike the objects, this event carries data: the club id becomes the decimal string
        // under key `id`, so `CheckIn(42)` logs name `checkInSelection_CheckIn` with payload
        // `{"id": "42"}` and `CheckIn(-1)` gives `{"id": "-1"}`. Being a data class, two instances
        // with the same `clubId` compare equal even though they are separate objects.
        data class CheckIn(val clubId: Long) : ScreenEvent(
            "checkInSelection_CheckIn",
            mapOf("id" to clubId.toString())
        )

        object ChooseClubs : ScreenEvent("clubsFilter_ChooseClubs")

        object RefreshClasses : ScreenEvent("classes_RefreshClasses")

        // Uses key `classId` rather than the `id` that `CheckIn` uses; `ClassesClassBooking(7)`
        // logs `classes_Booking` with `{"classId": "7"}`. The map is built once, when the instance
        // is constructed.
        data class ClassesClassBooking(val classId: Long) :
            ScreenEvent("classes_Booking", mapOf("classId" to classId.toString()))

        // Same payload key as the booking event, so only the name tells booking and unbooking of
        // the same class apart.
        data class ClassesClassUnbooking(val classId: Long) :
            ScreenEvent("classes_Unbooking", mapOf("classId" to classId.toString()))

        // Plain object with an empty payload: the class id is not included here, unlike the two
        // data classes above.
        object ClassesConfirmBookingUnbooking :
            ScreenEvent("classes_ConfirmBookingUnbooking")

        object ClassesCancelPtBooking : ScreenEvent("classes_CancelPtBooking")
        object ClassesStartPtCancelling : ScreenEvent("classes_startPtCancelling")
        object ClassesChangeQuery : ScreenEvent("classes_ChangeQuery")
        object OpenClassReminderSettings : ScreenEvent("classes_OpenClassReminderSettings")
        object ChooseDetails : ScreenEvent("classes_ChooseDetails")
        object ChooseClassesFilter : ScreenEvent("classes_ChooseClassesFilter")
        object GoalRefresh : ScreenEvent("goal_Refresh")

        object SetGoal : ScreenEvent("goal_SetGoal")

        object EndGoal : ScreenEvent("goal_EndGoal")

        object GoalAnswer : ScreenEvent("goal_Answer")
        // Logged under the class-details screen prefix although it sits among the `goal_` events;
        // grouping in this file does not follow the string prefixes.
        object ChooseParticipants :
            ScreenEvent("classesDetailsScreen_ChooseParticipants")

        object PtSelectSlot : ScreenEvent("ptTrainerDetails_SelectSlot")

        object PtSetTrainerFavorite : ScreenEvent("ptTrainerDetails_SetFavourite")
        object BookPersonalTraining : ScreenEvent("ptTrainers_BookPersonalTraining")
        object PtTrainersRefresh : ScreenEvent("ptTrainers_Refresh")
        object PtTrainersChooseClub : ScreenEvent("ptTrainers_ChooseClub")
        object PtTrainersChooseTrainer : ScreenEvent("ptTrainers_ChooseTrainer")
        object PtTrainersFilterChooseClub : ScreenEvent("ptTrainersFilter_ChooseClub")

        // The identifier and the logged string differ: this object logs `pt_BuyLackingProduct`.
        object PtBuyProduct : ScreenEvent("pt_BuyLackingProduct")

        object PtConfirmBookingUnbooking : ScreenEvent("pt_ConfirmBookingUnbooking")

        object PtCancelBookingUnbooking : ScreenEvent("pt_CancelBookingUnbooking")
        object PtStartCancelling : ScreenEvent("pt_StartCancelling")
        object PtCancelClassBooking : ScreenEvent("ptBookedTrainings_cancelClassBooking")
        object PtCancelPtBooking : ScreenEvent("ptBookedTrainings_cancelPtBooking")

        object PtChooseBooking : ScreenEvent("ptBookedTrainings_chooseBooking")

        object ClassSignupBooking : ScreenEvent("classSignupScreen_Booking")
        object ClassSignupCancelling : ScreenEvent("classSignupScreen_Cancelling")
        object ClassSignupStartBooking : ScreenEvent("classSignupScreen_StartClassBooking")
        object ClassSignupStartCancelling :
            ScreenEvent("classSignupScreen_StartClassCancelling")

        // The contract-details names below repeat the prefix as
        // `contractDetails_ContractDetails...`, apart from this one and the next, so consumers
        // grouping by prefix still see a single `contractDetails_` group.
        object ContractDetailsPayClicked : ScreenEvent("contractDetails_PayClicked")
        object ContractDetailsPayOutstanding : ScreenEvent("contractDetails_PayOffOutstanding")
        object ContractDetailsDismissPayment :
            ScreenEvent("contractDetails_ContractDetailsDismissPayment")

        object ContractDetailsRefresh : ScreenEvent("contractDetails_ContractDetailsRefresh")
        object ContractDetailsRetryPayment :
            ScreenEvent("contractDetails_ContractDetailsRetryPayment")

        object ContractDetailsPayOutstandingAndUpComing :
            ScreenEvent("contractDetails_ContractDetailsPayOutstandingAndUpComing")

        object ContractDetailsFreezeContract :
            ScreenEvent("contractDetails_ContractDetailsFreezeContract")

        object ContractDetailsHideDialog : ScreenEvent("contractDetails_ContractDetailsHideDialog")
        object ContractDetailsRedirectFromPaymentGate :
            ScreenEvent("contractDetails_ContractDetailsRedirectFromPaymentGate")

        // Reminder settings names use a lowercase action part (`saveSettings`, `selectedPeriod`),
        // which matters to any case-sensitive consumer.
        object ReminderSettingsSave : ScreenEvent("classReminderSettings_saveSettings")
        object ReminderSettingsPeriodSelected :
            ScreenEvent("classReminderSettings_selectedPeriod")

        object SavePrivacySettings : ScreenEvent("privacySettings_SaveSettings")
        // Logs `home_OpenGoalScreens` with a trailing `s`, which is a distinct name from
        // `home_OpenSetGoalScreen` used by `OpenSetGoalScreen`.
        object OpenGoalScreen : ScreenEvent("home_OpenGoalScreens")

        object RefreshDashboard : ScreenEvent("home_RefreshDashboard")

        object ChooseClassesDetails : ScreenEvent("home_ChooseClassesDetails")

        object ChooseCompany : ScreenEvent("home_ChooseCompany")

        object ChooseNotification : ScreenEvent("notifications_ChooseNotification")

        object ChoosePushNotificationHistory :
            ScreenEvent("home_ChoosePushNotificationHistory")

        object ChooseMemberships : ScreenEvent("home_ChooseMembership")

        object OpeningHours : ScreenEvent("openingHours")

        // Last member of the sealed set; new screen events must be added inside this class body to
        // stay part of any exhaustive `when` over `ScreenEvent`.
        object NotificationDetailsEvent : ScreenEvent("notificationDetails_event")
    }

    /**
     * Base type for everything passed to `log`. It is open and not abstract, so callers can log
     * `Event("name")` directly or define other subclasses. `payload` is nullable here even though
     * its default is an empty map: a directly built `Event` may carry `null`, while `ScreenEvent`
     * always passes a non-null map, so code reading `payload` from an arbitrary `Event` must
     * handle `null`. `Event` itself has no `equals` override, so apart from the data classes, two
     * events with the same name are equal only when they are the same instance.
     */
    open class Event(
        val name: String,
        val payload: Map<String, String>? = emptyMap()
    )
}
