/*
 * Groups an integration details screen's state and events under one interface, naming them as
 * IntegrationDetails.State and IntegrationDetails.Event.
 */
package com.talsatro.perfectgym.profile.integrations.details

import com.talsatro.perfectgym.data.ActivityConfiguration
import com.talsatro.perfectgym.data.TrackingService

interface IntegrationDetails {
    /**
     * Every field has a default, so State() starts with no service, no configurations and both
     * flags false.
     */
    data class State(
            val trackingService: TrackingService? = null,
            val activitiesConfigurations: List<ActivityConfiguration> = emptyList(),
            val isInProgress: Boolean = false,
            val isDisconnectDialogVisible: Boolean = false
    )

    sealed class Event {
        data class SwitchConfiguration(val id: Long, val turnOn: Boolean) : Event()
        object DisconnectIntegration : Event()
        object ConfirmDisconnection : Event()
        object CancelDisconnection : Event()
    }
}
