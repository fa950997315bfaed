package com.brarorex.barista.integration

import com.brarorex.barista.configuration.settings.ApplicationSettings
import org.springframework.stereotype.Component
import java.io.File
import java.io.IOException

/**
 * Reads the shared secret from the file at `papercut.secret` on every call, so a replaced key file
 * takes effect without a restart. Surrounding whitespace, such as a trailing newline, is dropped.
 */
@Component
class PapercutSecretProvider(private val applicationSettings: ApplicationSettings) {

    fun getSecret(): String = try {
        File(applicationSettings.papercut.secret).readText().trim()
    } catch (e: IOException) {
        throw PapercutServiceFailureException(e)
    }
}
