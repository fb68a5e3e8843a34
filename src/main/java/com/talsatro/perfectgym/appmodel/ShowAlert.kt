package com.talsatro.perfectgym.appmodel

import android.view.View

/** A banner (AlerterNotifier): resources for the text style, background, icon and its tint colour. */
data class ShowAlert(
    val text: String,
    val textAppearance: Int,
    val background: Int,
    val icon: Int? = null,
    val iconTint: Int? = null,
    val title: Title? = null,
    val button: Button? = null
) {
    data class Title(val title: String, val titleAppearance: Int)
    /**
     * onClick receives the clicked view.
     */
    data class Button(val text: String, val buttonAppearance: Int, val onClick: (View) -> Unit)
}

/**
 * InApp runs the in-app review flow, InStore the store; each is logged as its own event.
 */
enum class AppReview { InApp, InStore }

/** Names as the API sends them (ClubsFilterTypeJsonAdapter); an unknown one fails. */
enum class ClubsFilterType { ALL, FAVOURITE, NEARBY }

enum class UnitSystem { METRIC, IMPERIAL }
