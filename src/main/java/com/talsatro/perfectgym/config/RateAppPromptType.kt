/*
 * How the app asks users to rate it.
 */
package com.talsatro.perfectgym.config

enum class RateAppPromptType {
    POPUP,
    GOOGLE_FLOW;

    companion object {
        /**
         * Matching is exact, so "GOOGLE_FLOW" maps to GOOGLE_FLOW, while "google_flow" or any
         * other text maps to POPUP.
         */
        fun fromString(value: String) = values().firstOrNull { it.name == value } ?: POPUP
    }
}
