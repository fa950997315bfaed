package com.brarorex.barista

import com.icegreen.greenmail.util.GreenMail
import com.icegreen.greenmail.util.ServerSetup
import org.assertj.core.api.Assertions.assertThat
import java.net.ServerSocket
import javax.mail.Multipart
import javax.mail.Part
import javax.mail.internet.MimeMessage

/**
 * The SMTP server of the tests (GreenMail), one for the whole run on a free loopback port. Mail
 * sending is asynchronous: [received] waits for it.
 */
object Mailbox {
    private val server = GreenMail(ServerSetup(ServerSocket(0).use { it.localPort }, "127.0.0.1", ServerSetup.PROTOCOL_SMTP))
        .apply { start() }

    /** Empties the mailbox and makes the [PrintServer]'s mail settings name it, until its next reset. */
    fun open() {
        server.purgeEmailFromAllMailboxes()
        PrintServer.answer("GET /api/internal/email-notifications-settings", mapOf("host" to "127.0.0.1",
            "port" to server.smtp.port, "encryption" to "NONE", "email" to "print-room@example.com"))
    }

    /** Waits until [count] mails have come since [open], and gives every mail received. */
    fun received(count: Int): List<MimeMessage> {
        assertThat(server.waitForIncomingEmail(10_000, count)).describedAs("$count mail(s) received").isTrue()
        return server.receivedMessages.toList()
    }

    /** The body of the given type, `text/plain` or `text/html`, with `\n` line ends. */
    fun MimeMessage.body(type: String): String = find(this, type)!!.replace("\r\n", "\n")

    private fun find(part: Part, type: String): String? = when {
        part.isMimeType(type) -> part.content as String
        part.isMimeType("multipart/*") -> (part.content as Multipart).let { parts ->
            (0 until parts.count).asSequence().mapNotNull { find(parts.getBodyPart(it), type) }.firstOrNull()
        }
        else -> null
    }
}
