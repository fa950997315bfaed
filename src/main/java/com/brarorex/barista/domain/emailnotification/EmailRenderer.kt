/*
 * Turns notification settings and caller-supplied variables into a finished email by evaluating
 * Velocity templates. render fetches the template for the settings' type and adds the settings'
 * message, link text and comments heading as variables. It then evaluates the subject and the text
 * body against the raw values, and the HTML body against an HTML-escaped copy.
 */
package com.brarorex.barista.domain.emailnotification

import com.brarorex.barista.domain.comment.CommentNotificationService.CommentData
import com.brarorex.barista.domain.emailnotification.template.EmailTemplateRepository
import com.brarorex.barista.domain.emailnotification.template.EmailTemplateRepository.TemplateNotFound
import com.brarorex.barista.domain.emailnotificationsettings.EmailNotificationSettings
import com.brarorex.barista.domain.emailnotificationsettings.Variables.Internal.ACTION_LINK_TEXT
import com.brarorex.barista.domain.emailnotificationsettings.Variables.Internal.MESSAGE
import com.brarorex.barista.domain.emailnotificationsettings.Variables.Internal.PREVIOUS_COMMENTS_HEADING
import java.io.StringWriter
import org.apache.velocity.VelocityContext
import org.apache.velocity.app.VelocityEngine
import org.springframework.stereotype.Component
import org.springframework.web.util.HtmlUtils

@Component
open class EmailRenderer(
        private val templateRepository: EmailTemplateRepository
) {

    /**
     * One engine is initialised when the component is created and reused for every render.
     */
    private val velocity = VelocityEngine().also { it.init() }

    @Throws(RenderingError::class, TemplateNotFound::class)
    fun render(settings: EmailNotificationSettings, publicVariables: Map<String, Any?>): EmailNotification {
        // Called before the try, so TemplateNotFound reaches the caller unwrapped.
        val emailTemplate = templateRepository.find(settings.type)
        // On a key clash the settings' values win, since the right-hand map of plus overrides the
        // left.
        val variables = publicVariables + mapOf(
                MESSAGE to settings.message,
                ACTION_LINK_TEXT to settings.actionLinkText,
                PREVIOUS_COMMENTS_HEADING to settings.previousCommentsHeading
        )

        try {
            val textContext = textContext(variables)
            val htmlContext = htmlContext(variables)
            val subject = StringWriter()
            val text = StringWriter()
            val html = StringWriter()

            // The subject comes from the settings, not the template, and like the text body it is
            // evaluated with unescaped values.
            velocity.evaluate(textContext, subject, "subject", settings.subject)
            velocity.evaluate(textContext, text, "text", emailTemplate.text)
            velocity.evaluate(htmlContext, html, "html", emailTemplate.html)

            return EmailNotification(subject.toString(), text.toString(), html.toString())
        } catch (e: Exception) {
            throw RenderingError(e)
        }

    }

    private fun textContext(variables: Map<String, Any?>) = VelocityContext(variables.toMutableMap())

    private fun htmlContext(variables: Map<String, Any?>): VelocityContext {
        val encodedData = variables.map { encodeVariable(it.key, it.value) }.toMap().toMutableMap()
        return VelocityContext(encodedData)
    }

    private fun encodeVariable(name: String, value: Any?): Pair<String, Any?> {
        // Strings are escaped, e.g. "<b>" becomes "&lt;b&gt;"; numbers, nulls and other types pass
        // through unchanged.
        val encoded = when (value) {
            is String -> HtmlUtils.htmlEscape(value)
            is CommentData -> encodeCommentData(value)
            is List<*> -> {
                when {
                    value.isEmpty() -> value
                    // Only the first element decides the list's type: an empty list is returned as
                    // is, and a list starting with anything but CommentData, including null, is
                    // rejected.
                    value[0] is CommentData -> value.map { encodeCommentData(it as CommentData) }
                    else -> throw RenderingError(value[0]?.javaClass?.name + " encoding is not supported.")
                }
            }
            else -> value
        }

        return Pair(name, encoded)
    }

    private fun encodeCommentData(data: CommentData): CommentData {
        return CommentData(
                text = HtmlUtils.htmlEscape(data.text),
                createdOn = HtmlUtils.htmlEscape(data.createdOn),
                createdBy = HtmlUtils.htmlEscape(data.createdBy),
                createdByGravatar = data.createdByGravatar
        )
    }

    class RenderingError : Exception {
        constructor(cause: Throwable) : super(cause)
        constructor(message: String) : super(message)
    }

}
