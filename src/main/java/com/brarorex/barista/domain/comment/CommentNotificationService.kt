/*
 * Emails an order's customer when an operator posts an external comment, running on a separate
 * executor thread inside a transaction. The code checks the comment, loads up to three earlier
 * comments, builds a template map and hands it to the send service with the room's settings for
 * this notification type. It then stores the returned status both on the comment object and
 * through the repository. Top-level helpers format instants in the server's zone and hash email
 * addresses for Gravatar.
 */
package com.brarorex.barista.domain.comment

import com.brarorex.barista.domain.emailnotification.SendEmailNotificationService
import com.brarorex.barista.domain.emailnotificationsettings.EmailNotificationType
import com.brarorex.barista.domain.emailnotificationsettings.Variables.Internal.COMMENT
import com.brarorex.barista.domain.emailnotificationsettings.Variables.Internal.COMMENTED_BY_GRAVATAR
import com.brarorex.barista.domain.emailnotificationsettings.Variables.Internal.HOME_LINK
import com.brarorex.barista.domain.emailnotificationsettings.Variables.Internal.ORDER_LINK
import com.brarorex.barista.domain.emailnotificationsettings.Variables.Internal.PREVIOUS_COMMENTS
import com.brarorex.barista.domain.emailnotificationsettings.Variables.Public.CUSTOMER_NAME
import com.brarorex.barista.domain.emailnotificationsettings.Variables.Public.PRODUCT_NAME
import com.brarorex.barista.domain.emailnotificationsettings.Variables.Public.ROOM_NAME

import java.io.UnsupportedEncodingException
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.concurrent.Future

import mu.KotlinLogging

import org.apache.commons.codec.digest.DigestUtils
import org.springframework.data.domain.PageRequest
import org.springframework.scheduling.annotation.Async
import org.springframework.scheduling.annotation.AsyncResult
import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional
import org.springframework.util.Assert

@Service
class CommentNotificationService(
        private val sendEmailNotificationService: SendEmailNotificationService,
        private val commentRepository: CommentRepository) {

    private val log = KotlinLogging.logger { }

    @Async
    @Transactional
    fun customerReceivedOperatorComment(comment: Comment, baseUrl: String): Future<Comment> {
        try {
            // A failed assertion throws IllegalArgumentException, which the catch below logs and
            // rethrows, so internal comments never produce an email.
            Assert.isTrue(comment.isInternal == false, "comment must be external")
            // Page zero of size three limits the earlier comments to at most three.
            val previousComments = commentRepository.findPrevious(comment, PageRequest.of(0, 3))
            val status = sendEmailNotificationService.process(comment.order.user.email,
                    comment.order.room.notificationSettings(EmailNotificationType.CUSTOMER_RECEIVED_OPERATOR_COMMENT),
                    templateData(comment, previousComments, baseUrl))
            // The status is set on the object that the Future returns and is also written to the
            // stored row by id, so callers and later reads see the same status.
            comment.updateEmailNotificationStatus(status)
            commentRepository.updateEmailNotificationStatus(comment.id, status)
            return AsyncResult(comment)
        } catch (e: Throwable) {
            log.error(e) { "Unexpected error occurred while sending comment email notification." }
            throw e
        }
    }

    private fun templateData(comment: Comment, previousComments: List<Comment>, baseUrl: String): Map<String, Any?> {
        // Room id 4 and order id 17 give the order link baseUrl +
        // "/customer/rooms/4/orders/17#comments-reply", and the commenter's Gravatar entry is null
        // when their email is null.
        val data: Map<String, Any?> = mapOf(
                CUSTOMER_NAME to comment.order.user.displayName,
                ROOM_NAME to comment.order.room.name,
                PRODUCT_NAME to comment.order.productName,
                COMMENT to CommentData(comment),
                PREVIOUS_COMMENTS to previousComments.map { CommentData(it) },
                HOME_LINK to "${baseUrl}/customer",
                ORDER_LINK to String.format("%s/customer/rooms/%d/orders/%d#comments-reply", baseUrl, comment.order.room.id, comment.order.id),
                COMMENTED_BY_GRAVATAR to comment.user.email?.gravatarHash()
        )
        // At debug level this logs customer names and comment texts.
        log.debug { "Template data : $data" }
        return data
    }

    /**
     * Flattened, template-friendly view of a comment, with its submit time already formatted as
     * text.
     */
    data class CommentData(val text: String,
                           val createdOn: String,
                           val createdBy: String,
                           val createdByGravatar: String? = null) {
        constructor(comment: Comment) : this(comment.text, comment.submitted.localDateTime(), comment.user.displayName, comment.user.email?.gravatarHash())
    }

}

/**
 * Minute precision on a 24-hour clock, with no zone shown.
 */
val COMMENT_TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm")

fun Instant.localDateTime(): String {
    // The instant is converted with the JVM's default zone, so the same comment prints differently
    // on servers in different zones.
    return LocalDateTime.ofInstant(this, ZoneId.systemDefault()).format(COMMENT_TIME_FORMAT)
}

fun String.gravatarHash(): String? {
    try {
        // Trimming and lowercasing with the default locale make differently cased or padded forms
        // of one address hash alike.
        val bytes = this.trim().toLowerCase().toByteArray(charset("CP1252"))
        // Returns 32 lowercase hex characters from the MD5 of the trimmed, lowercased address's
        // CP1252 bytes.
        return DigestUtils.md5Hex(bytes)
    } catch (e: UnsupportedEncodingException) {
       return null
    }
}
