/*
 * Decides the outcome of sending one email notification. It returns OFF or a missing-address error
 * without rendering anything. Otherwise it renders the template through EmailRenderer and sends it
 * through EmailSender, turning the known failures of those steps into EmailNotificationStatus
 * values instead of exceptions.
 */
package com.brarorex.barista.domain.emailnotification

import com.brarorex.barista.domain.emailnotification.template.EmailTemplateRepository
import com.brarorex.barista.domain.emailnotificationsettings.EmailNotificationSettings
import mu.KotlinLogging
import org.springframework.stereotype.Service

@Service
class SendEmailNotificationService(
    private val emailRenderer: EmailRenderer,
    private val emailSender: EmailSender,
) {
    private val log = KotlinLogging.logger {}

    fun process(
        to: String?,
        settings: EmailNotificationSettings,
        templateData: Map<String, Any?>,
    ): EmailNotificationStatus {
        // Checked before the address, so a disabled notification reports OFF even for a user
        // without an email address.
        if (!settings.enabled) {
            log.debug { "Email notification for ${settings.type} will not be sent, because email notifications are disabled." }
            return EmailNotificationStatus.OFF
        }

        if (to == null) {
            log.debug { "Email notification will not be sent, because user has no email address." }
            return EmailNotificationStatus.ERROR_USER_MISSING_EMAIL
        }

        // Only the three caught exception types become statuses; any other exception from
        // rendering or sending propagates to the caller.
        return try {
            log.debug { "Rendering email notification for '${settings.type}'." }
            val notification = emailRenderer.render(settings, templateData)
            log.debug { "Email notification for '${settings.type.name}' renderred successfully." }

            log.debug { "Sending $notification" }
            // Reached only after rendering succeeded, so a failed render sends nothing.
            emailSender.send(to, notification)
            log.debug { "Notification for '${settings.type.name}' sent successfully." }

            EmailNotificationStatus.SENT
        } catch (e: EmailTemplateRepository.TemplateNotFound) {
            log.warn { "Email notification template for '${settings.type.name}' is missing." }
            EmailNotificationStatus.ERROR_MISSING_TEMPLATE
        } catch (e: EmailRenderer.RenderingError) {
            log.warn(e) { "Cannot render email notification for '${settings.type.name}'." }
            EmailNotificationStatus.ERROR_RENDERING
        } catch (e: EmailSender.SendFailed) {
            // Logged at info level with only the exception message, so send failures produce no
            // stack trace.
            log.info { "Failed to send email notification for '${settings.type.name}'. Details: ${e.message}" }
            EmailNotificationStatus.ERROR_SENDING
        }
    }
}
