package com.brarorex.barista.configuration.settings

import org.springframework.boot.context.properties.ConfigurationProperties

/**
 * @property secret The path to the shared server key.
 * @property apiUrl The URL for the papercut server.
 * @property apiTimeout The timeout for calls to the papercut server.
 */
@ConfigurationProperties("papercut")
data class PapercutSettings(
    var secret: String = "../server/data/jarrah-api-key.dat",
    var apiUrl: String = "https://localhost:9192",
    var apiTimeout: Long = 10000
)
