/*
 * Loads a notification template's plain-text and HTML bodies from the folder that
 * EmailTemplatesLocation resolves, reading the template name plus ".txt" and plus ".html". Every
 * failure along the way, whether a bad folder, a missing file or a read error, reaches callers as
 * TemplateNotFound.
 */
package com.brarorex.barista.domain.emailnotification.template

import com.brarorex.barista.domain.emailnotificationsettings.EmailNotificationType
import mu.KotlinLogging
import org.springframework.stereotype.Repository
import java.io.IOException
import java.nio.file.Paths

@Repository
class EmailTemplateRepository(private val emailNotificationTemplatesLocation: EmailTemplatesLocation) {

    private val log = KotlinLogging.logger { }

    class TemplateNotFound : Exception {
        constructor() : super()
        constructor(cause: Throwable) : super(cause)
    }

    /**
     * The text body is read before the HTML body, so a missing .txt throws before the .html is
     * checked; both files must exist.
     */
    @Throws(TemplateNotFound::class)
    fun find(type: EmailNotificationType): EmailTemplate =
        EmailTemplate(text = find(type.templateName, ".txt"), html = find(type.templateName, ".html"))

    private fun find(name: String, extension: String): String =
        try {
            val emailTemplatesFolder = emailNotificationTemplatesLocation.resolve()
            val file = Paths.get(emailTemplatesFolder, name + extension).toFile()
            // A path that exists but is a directory is treated like a missing file.
            if (file.exists() && file.isFile) {
                try {
                    file.readText()
                } catch (e: IOException) {
                    log.warn { "Could not load the email notification template from $file. Details: ${e.message}" }
                    throw TemplateNotFound(e)
                }
            } else {
                log.debug { "Template file '${file.absolutePath}' does not exist." }
                throw TemplateNotFound()
            }
        } catch (e: EmailTemplatesLocation.InvalidEmailTemplatesLocation) {
            throw TemplateNotFound(e)
        }
}
