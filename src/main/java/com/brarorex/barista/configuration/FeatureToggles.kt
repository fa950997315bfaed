/*
 * Binds feature-toggles properties into a Spring bean; cost estimation stays off unless set true.
 */
package com.brarorex.barista.configuration

import org.springframework.boot.context.properties.ConfigurationProperties
import org.springframework.context.annotation.Configuration

@Configuration
@ConfigurationProperties(prefix="feature-toggles")
data class FeatureToggles(
        var costEstimation: Boolean = false
)
