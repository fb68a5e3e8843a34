/*
 * The configuration object that supplies the required values and overrides the white-label id and
 * welcome-text visibility.
 */
package com.talsatro.perfectgym.config

object PGAppConfig : Config {
    override val multiCompany = false
    override val apiUrl = "https://api.fitness-app.example/v1/"
    override val whiteLabelId = "YOUR_WHITE_LABEL_ID"
    override val isWelcomeTextVisible: Boolean = true
}
