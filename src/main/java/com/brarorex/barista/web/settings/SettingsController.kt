/*
 * Serves a JSON snapshot of runtime settings on GET /api/settings. The handler pulls values from
 * the application settings, the Spring environment, the feature toggles and the multipart resolver
 * qualified "resolver", and packs them into a SettingsResource.
 */
package com.brarorex.barista.web.settings

import com.brarorex.barista.configuration.FeatureToggles
import com.brarorex.barista.configuration.settings.ApplicationSettings
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.core.env.Environment
import org.springframework.http.ResponseEntity
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController
import org.springframework.web.multipart.MultipartResolver
import org.springframework.web.multipart.commons.CommonsMultipartResolver

@RestController
@RequestMapping(path = ["/api/settings"], produces = ["application/json"])
class SettingsController(private val environment: Environment,
                         private val applicationSettings: ApplicationSettings,
                         private val featureToggles: FeatureToggles,
                         @Qualifier(value = "resolver")
                         private val fileUploadMultipartResolver: MultipartResolver) {

    @GetMapping
    operator fun invoke(): ResponseEntity<Any> {
        // Backslashes become forward slashes, so a path such as C:\data\rooms.json is returned as
        // C:/data/rooms.json. The maximum upload size is read from the Commons FileUpload settings
        // of the injected resolver, which is cast to CommonsMultipartResolver for that purpose.
        val settings = SettingsResource(roomsConfigPath = applicationSettings.roomsConfigLocation.file.absolutePath.replace("\\", "/"),
                currency = applicationSettings.currency,
                fileUploadMaxSize = (fileUploadMultipartResolver as CommonsMultipartResolver).fileUpload.fileSizeMax,
                activeProfiles = environment.activeProfiles.asList(),
                fileTypeBlacklist = applicationSettings.fileTypeBlacklist,
                featureToggles = featureToggles.copy())

        // Always answers 200 OK with the assembled resource as the body.
        return ResponseEntity.ok(settings)
    }

}
