/*
 * Build settings: only multiCompany and apiUrl must be supplied, while the rest fall back to
 * getter defaults that implementations may override.
 */
package com.talsatro.perfectgym.config

interface Config {
    val multiCompany: Boolean
    val apiUrl: String
    val whiteLabelId: String?
        get() = null
    /**
     * Each read builds a new empty map.
     */
    val wlApiErrors: Map<String, Int>
        get() = mutableMapOf()
    val termsOfServiceUrl: String
        get() = "https://www.fitness-app.example/termsandconditions"
    val isLoginWithFacebookAvailable: Boolean
        get() = false
    val membershipNotFoundFAQUrl
        get() = "https://www.fitness-app.example/faq#n9"
    val isWelcomeTextVisible: Boolean
        get() = true
}
