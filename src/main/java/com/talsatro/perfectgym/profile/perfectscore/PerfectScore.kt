/*
 * Defines the state and the user events for a perfect score screen, with State as the data to show
 * and Event as the actions sent back.
 */
package com.talsatro.perfectgym.profile.perfectscore

interface PerfectScore {

    /**
     * Only currentLevel, nextLevel and levels lack defaults, so every State must be given them;
     * nextLevel may be null.
     */
    data class State(val currentMonthPoints: Int = 0,
                     val monthlyNeededPoints: Int = 0,
                     val totalLevelPoints: Int = 0,
                     val daysToNextLevel: Int = 0,
                     val monthsToNextLevel: Int = 0,
                     val currentLevel: PerfectScoreLevelType,
                     val nextLevel: PerfectScoreLevelType?,
                     val levels: List<PerfectScoreLevelType>,
                     val isBusy: Boolean = false,
                     val isNetworkAvailable: Boolean = true,
                     val showPointsExplanation: Boolean = false,
                     val showCalculationChangeDialog: Boolean = false,
                     val isCheckAwardsButtonVisible: Boolean = false)

    /**
     * Being sealed, Event's subclasses are all in this file, so a when over Event can cover every
     * case without else.
     */
    sealed class Event {

        object CheckAwardsBtnClicked : Event()

        object ShowPointsExplanation : Event()

        object HidePointsExplanation : Event()

        object RefreshPerfectScore : Event()

        object ScoreCalculationChangeDialogShowDetailsClicked : Event()

        object ScoreCalculationChangeDialogOkClicked : Event()

        /**
         * Only this event carries data, the level whose ranking should be shown.
         */
        data class SeeRanking(val levelType: PerfectScoreLevelType) : Event()
    }

}
