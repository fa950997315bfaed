/*
 * Renders a sample email so a user can see edits to a notification setting before saving them. It
 * loads the stored settings and overwrites the editable text fields with the request values. It
 * then finds the owning room, fills a variable map with fixed sample customer and product names
 * and a sample comment thread, and passes the settings and map to EmailRenderer. The previewing
 * user's name and optional email appear as the comment author and gravatar.
 */
package com.brarorex.barista.domain.emailnotificationsettings

import com.brarorex.barista.domain.comment.COMMENT_TIME_FORMAT
import com.brarorex.barista.domain.comment.CommentNotificationService.CommentData
import com.brarorex.barista.domain.comment.gravatarHash
import com.brarorex.barista.domain.comment.localDateTime
import com.brarorex.barista.domain.emailnotification.EmailNotification
import com.brarorex.barista.domain.emailnotification.EmailRenderer
import com.brarorex.barista.domain.emailnotificationsettings.Variables.Internal.COMMENT
import com.brarorex.barista.domain.emailnotificationsettings.Variables.Internal.COMMENTED_BY_GRAVATAR
import com.brarorex.barista.domain.emailnotificationsettings.Variables.Internal.HOME_LINK
import com.brarorex.barista.domain.emailnotificationsettings.Variables.Internal.ORDER_LINK
import com.brarorex.barista.domain.emailnotificationsettings.Variables.Internal.PREVIOUS_COMMENTS
import com.brarorex.barista.domain.emailnotificationsettings.Variables.Public
import com.brarorex.barista.domain.emailnotificationsettings.Variables.Public.CUSTOMER_NAME
import com.brarorex.barista.domain.emailnotificationsettings.Variables.Public.PRODUCT_NAME
import com.brarorex.barista.domain.room.RoomRepository
import com.brarorex.barista.web.emailnotificationsettings.PreviewEmailNotificationSettingsController
import java.time.Instant
import java.time.LocalDateTime
import java.time.temporal.ChronoUnit
import org.springframework.stereotype.Service

@Service
class PreviewEmailNotificationSettingsService(
    private val emailNotificationSettingsRepository: EmailNotificationSettingsRepository,
    private val roomRepository: RoomRepository,
    private val emailRenderer: EmailRenderer
) {
    @Throws(SettingsNotFound::class)
    fun process(
        id: Long,
        request: PreviewEmailNotificationSettingsController.PreviewRequest,
        previewedByName: String,
        previewedByEmail: String?
    ): EmailNotification {
        // An unknown id throws SettingsNotFound before any field is changed.
        val settings = emailNotificationSettingsRepository.findById(id).orElseThrow { SettingsNotFound() }

        // Request values replace the stored text with no blank check, unlike the update service.
        // This method never calls save, so the edits show up in its rendered output.
        settings.subject = request.subject
        settings.message = request.message
        settings.actionLinkText = request.actionLinkText
        settings.previousCommentsHeading = request.previousCommentsHeading

        val room = roomRepository.findRoom(settings)

        // The current comment gets a preformatted time string, while the previous comments get
        // values converted from Instant by localDateTime.
        val commentDateTime = LocalDateTime.now().format(COMMENT_TIME_FORMAT)
        // Null when no email is given, which leaves both gravatar entries null.
        val previewedByGravatarHash = previewedByEmail?.gravatarHash()

        // Keys come from Variables, so templates and data use the same names. Both links are
        // "#preview". The previous comments run newest first: the one from 24 hours ago comes
        // before the one from 25 hours ago.
        val data = mapOf(
            // General
            CUSTOMER_NAME to "John",
            Public.ROOM_NAME to room.name,
            PRODUCT_NAME to "Booklet",
            HOME_LINK to "#preview",
            ORDER_LINK to "#preview",

            // Comments
            COMMENT to CommentData(
                text = "All done, we'll start printing today and you'll receive your order by the due date.",
                createdOn = commentDateTime,
                createdBy = previewedByName
            ),
            PREVIOUS_COMMENTS to listOf(
                CommentData(
                    text = "No problem at all, please go ahead!",
                    createdOn = Instant.now().minus(24, ChronoUnit.HOURS).localDateTime(),
                    createdBy = "John"
                ),
                CommentData(
                    text = "Hi John, the logo in your booklet is low quality. Any problem if I update it?",
                    createdOn = Instant.now().minus(25, ChronoUnit.HOURS).localDateTime(),
                    createdBy = previewedByName,
                    createdByGravatar = previewedByGravatarHash
                )
            ),
            COMMENTED_BY_GRAVATAR to previewedByGravatarHash
        )

        // Renders with the edited settings, so the preview shows the request text.
        return emailRenderer.render(settings, data)
    }

    class SettingsNotFound : Exception()
}
