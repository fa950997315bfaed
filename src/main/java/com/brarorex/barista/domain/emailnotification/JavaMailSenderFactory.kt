/*
 * Builds a Spring JavaMailSender from stored email settings. The encryption setting picks plain
 * SMTP, SMTPS or STARTTLS, and the factory fills in the JavaMail properties for authentication,
 * socket factory and timeouts. Each call returns a new sender that is configured on its own.
 */
package com.brarorex.barista.domain.emailnotification

import com.brarorex.barista.integration.domain.EmailSettings
import javax.net.ssl.SSLSocketFactory
import mu.KotlinLogging
import org.springframework.mail.javamail.JavaMailSender
import org.springframework.mail.javamail.JavaMailSenderImpl
import org.springframework.stereotype.Component
import org.springframework.util.StringUtils

@Component
class JavaMailSenderFactory {

    /**
     * Uses the JDK's base SSLSocketFactory type. The two-argument overload lets a caller supply
     * another factory class, whose name is written into the JavaMail properties.
     */
    fun create(settings: EmailSettings): JavaMailSender = create(SSLSocketFactory::class.java, settings)

    fun create(sslSocketFactoryClass: Class<out SSLSocketFactory>, settings: EmailSettings): JavaMailSender {
        return JavaMailSenderImpl().apply sender@{
            host = settings.host
            // A null port is stored as 0.
            port = settings.port ?: 0
            username = settings.username
            password = settings.password

            javaMailProperties.apply {
                // Authentication is turned on for both the smtp and smtps prefixes only when the
                // username has non-whitespace text, so a null or blank username gives "false".
                val auth = StringUtils.hasText(settings.username).toString()
                put("mail.smtp.auth", auth)
                put("mail.smtps.auth", auth)

                var protocol: String? = null
                var startTls = false

                // Each branch picks the protocol name that JavaMail uses as its property prefix:
                // SSL is encrypted from the start via smtps, while TLS upgrades a plain smtp
                // connection with STARTTLS.
                if (settings.encryption == EmailSettings.Encryption.NONE) {
                    log.info { "Using SMTP plain for sending email notifications." }
                    protocol = "smtp"
                    setProperty("mail.smtp.ssl.enable", "false")
                } else if (settings.encryption == EmailSettings.Encryption.SSL) {
                    log.info { "Using SMTPS for sending email notifications." }
                    protocol = "smtps"
                    setProperty("mail.smtps.socketFactory.class", sslSocketFactoryClass.name)
                    setProperty("mail.smtps.socketFactory.port", settings.port.toString())
                    setProperty("mail.smtp.ssl.enable", "true")
                } else if (settings.encryption == EmailSettings.Encryption.TLS) {
                    log.info { "Using STARTTLS for sending email notifications." }
                    protocol = "smtp"
                    startTls = true
                    setProperty("mail.smtp.ssl.socketFactory.class", sslSocketFactoryClass.name)
                    setProperty("mail.smtp.ssl.socketFactory.port", settings.port.toString())
                }

                // Qualified with the sender label because inside the properties block the name
                // would not reach the sender. It stays null when the encryption matched no branch.
                this@sender.protocol = protocol

                // Written after the branches so that STARTTLS is explicitly false for NONE and
                // SSL. Timeouts are set for both prefixes because the chosen protocol decides
                // which set JavaMail reads.
                setProperty("mail.smtp.starttls.enable", startTls.toString())
                setProperty("mail.smtp.connectiontimeout", TIMEOUT.toString())
                setProperty("mail.smtp.timeout", TIMEOUT.toString())
                setProperty("mail.smtps.connectiontimeout", TIMEOUT.toString())
                setProperty("mail.smtps.timeout", TIMEOUT.toString())
            }
        }
    }
}

/**
 * Logger shared at module level, used by the factory's branch messages.
 */
internal val log = KotlinLogging.logger { }
/**
 * Timeout in milliseconds, the unit JavaMail uses for these properties.
 */
internal const val TIMEOUT = 10000
