/*
 * Serves GET /api/language, reporting the locale the caller should use as a BCP 47 tag inside a
 * LanguageResponse. The active Spring profile picks the source: with DEV active only the servlet
 * request locale counts, otherwise a header named Locale overrides it when present. Both branches
 * log their inputs and result at debug level.
 */
package com.brarorex.barista.web.language

import com.brarorex.barista.configuration.SupportedProfiles
import java.util.Locale
import javax.servlet.http.HttpServletRequest
import mu.KotlinLogging
import org.springframework.core.env.Environment
import org.springframework.core.env.Profiles
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

private const val PAPERCUT_LANGUAGE_HEADER = "Locale"

@RequestMapping("/api/language", produces = ["application/json"])
@RestController
class LanguageController(private val environment: Environment) {

    val log = KotlinLogging.logger {}

    @GetMapping
    fun language(request: HttpServletRequest): LanguageResponse {
        return if (environment.acceptsProfiles(Profiles.of(SupportedProfiles.DEV))) {
            val locale = request.locale
            LanguageResponse(locale)
                    .also { log.debug { "Preferred locale: ${request.locale}, resolved language: $it" } }
        }
        else {
            // Outside dev, the client's Locale header takes precedence over the request locale
            val language = request.getHeader(PAPERCUT_LANGUAGE_HEADER)
            // A header of fr-CA yields language fr-CA; without the header, the servlet request
            // locale comes from Accept-Language or the server default.
            val locale = if (language == null) request.locale else Locale.forLanguageTag(language)
            LanguageResponse(locale)
                    .also { log.debug { "Preferred locale: ${request.locale}, Accept-Language: ${request.getHeader("Accept-Language")}, Locale: ${request.getHeader(PAPERCUT_LANGUAGE_HEADER)}, resolved language: $it" } }
        }
    }

}
