/*
 * Sends a rendered email to one address through a mail sender built from the current Papercut
 * email settings. send checks the recipient and the settings first, builds a fresh sender for each
 * call, and fills a UTF-8 multipart message with both bodies. Mail API failures are rethrown as
 * SendFailed.
 */
package com.brarorex.barista.domain.emailnotification

import com.brarorex.barista.integration.PapercutService
import java.nio.charset.StandardCharsets
import javax.mail.MessagingException
import javax.mail.internet.MimeMessage
import org.springframework.mail.MailException
import org.springframework.mail.javamail.JavaMailSender
import org.springframework.mail.javamail.MimeMessageHelper
import org.springframework.stereotype.Service

@Service
open class EmailSender(
        private val javaMailSenderFactory: JavaMailSenderFactory,
        private val papercutService: PapercutService
) {

    @Throws(SendFailed::class)
    fun send(to: String, emailNotification: EmailNotification) {
        try {
            if (to.isBlank()) {
                throw SendFailed("`to` email address must not be blank.")
            }

            // Settings are fetched on every send, so a change in them applies to the next message.
            val settings = papercutService.emailSettings()
            if (settings == null || !settings.isValid()) {
                throw SendFailed("Papercut email settings are invalid.")
            }

            val javaMailSender: JavaMailSender = javaMailSenderFactory.create(settings)
            val message: MimeMessage = javaMailSender.createMimeMessage()

            // convenience wrapper
            // set multipart parameter true for multipart message
            // set encoding for subject and mail content (utf8)
            MimeMessageHelper(message, true, StandardCharsets.UTF_8.name()).let {
                it.setTo(to)
                it.setSubject(emailNotification.subject)
                // With no configured from address, the From header is not set here.
                if (!settings.fromAddress.isNullOrBlank()) {
                    it.setFrom(settings.fromAddress)
                }
                // The text and HTML bodies go in as alternatives within the multipart message.
                it.setText(emailNotification.text, emailNotification.html)
            }

            javaMailSender.send(message)
        } catch (e: MessagingException) {
            throw SendFailed(e)
        } catch (e: MailException) {
            throw SendFailed(e)
        }
    }

    class SendFailed : Exception {
        constructor(cause: Throwable) : super(cause)
        constructor(message: String) : super(message)
    }

}
