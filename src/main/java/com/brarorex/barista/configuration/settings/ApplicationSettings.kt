/*
 * Holds application-wide settings bound from configuration, with each default applying whenever
 * its key is absent. Location defaults are relative filesystem paths, so they resolve against the
 * process working directory.
 */
package com.brarorex.barista.configuration.settings

import org.springframework.boot.context.properties.ConfigurationProperties
import org.springframework.core.io.FileSystemResource
import org.springframework.core.io.Resource

/**
 * With no prefix, each field binds from a root-level key, such as currency or file-upload-max-size
 * under relaxed binding.
 */
@ConfigurationProperties
data class ApplicationSettings(
        var https: HttpsSettings = HttpsSettings(),
        var papercut: PapercutSettings = PapercutSettings(),
        var emailTemplatesLocation: Resource = FileSystemResource("config/email-notifications"),
        var roomsConfigLocation: Resource = FileSystemResource("config/rooms"),
        var productExamplesConfigLocation: Resource = FileSystemResource("config/product-examples"),
        var stockImagesConfigLocation: Resource = FileSystemResource("config/stock-images"),
        var customImagesConfigLocation: Resource = FileSystemResource("config/custom-images"),
        var jobFileStoreLocation: FileSystemResource = FileSystemResource("data/files"),
        var onboardingLocation: String = "data/onboarding",
        var currency: String = "$",
        var productImageSizeLimit: Int = 250,
        var fileUploadMaxSize: String = "100MB",
        var fileTypeBlacklist: List<String> = listOf()
)
