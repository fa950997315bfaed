/*
 * Turns the configured templates location into an absolute path, checking that it is an existing
 * directory. Each failure is logged and reported as InvalidEmailTemplatesLocation.
 */
package com.brarorex.barista.domain.emailnotification.template

import com.brarorex.barista.configuration.settings.ApplicationSettings
import mu.KotlinLogging
import org.springframework.stereotype.Component
import java.io.IOException

@Component
class EmailTemplatesLocation(private val applicationSettings: ApplicationSettings) {

    private val log = KotlinLogging.logger {}

    class InvalidEmailTemplatesLocation : Exception()

    @Throws(InvalidEmailTemplatesLocation::class)
    fun resolve(): String {
        /**
         * The setting is read on every call; nothing is cached.
         */
        val emailTemplatesLocation = applicationSettings.emailTemplatesLocation
        val emailTemplatesFolder = try {
            emailTemplatesLocation.file
        } catch (e: IOException) {
            log.error(e) { "Unable to access emails notification templates folder." }
            throw InvalidEmailTemplatesLocation()
        }
        /**
         * Existence is checked before type, so the log tells which problem occurred.
         */
        if (!emailTemplatesFolder.exists()) {
            log.error { "Email templates location resolves to non existing directory: $emailTemplatesFolder" }
            throw InvalidEmailTemplatesLocation()
        }
        if (!emailTemplatesFolder.isDirectory) {
            log.error { "Email templates location is not a directory: $emailTemplatesFolder" }
            throw InvalidEmailTemplatesLocation()
        }
        /**
         * An absolute path lets callers join file names onto it regardless of the working
         * directory.
         */
        return emailTemplatesFolder.absolutePath
    }
}
