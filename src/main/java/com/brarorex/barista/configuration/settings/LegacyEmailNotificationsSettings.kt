package com.brarorex.barista.configuration.settings

import org.springframework.boot.context.properties.ConfigurationProperties
import org.springframework.core.io.FileSystemResource
import org.springframework.core.io.Resource

/**
 * Binds the properties with the `email-notifications` prefix into this model class without using
 * [org.springframework.beans.factory.annotation.Value] annotations for each property.
 *
 * @property isEnabled Whether email notifications are enabled.
 * @property templatesLocation The folder to look for the templates in.
 */
@ConfigurationProperties("email-notifications")
data class LegacyEmailNotificationsSettings(
        var isEnabled: Boolean = false,
        var templatesLocation: Resource = FileSystemResource("config/email-notifications")
)
