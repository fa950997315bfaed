/*
 * Applies a partial update to stored notification settings in one transaction. A null request
 * field leaves its stored value unchanged, and any text field that is supplied must not be blank.
 */
package com.brarorex.barista.domain.emailnotificationsettings

import com.brarorex.barista.web.emailnotificationsettings.UpdateEmailNotificationSettingsController
import javax.transaction.Transactional
import org.springframework.stereotype.Service

@Service
internal class UpdateEmailNotificationSettingsService(private val repository: EmailNotificationSettingsRepository) {
    @Transactional
    @Throws(SettingsNotFound::class, InvalidRequest::class)
    fun update(id: Long, request: UpdateEmailNotificationSettingsController.UpdateRequest) {
        val settings = repository.findById(id).orElseThrow { SettingsNotFound() }

        // enabled is copied as given. The text fields below go through checkNotBlank, so "" or "
        // " throws InvalidRequest.
        request.enabled?.let { settings.enabled = it }
        request.subject?.let { settings.subject = it.checkNotBlank() }
        request.message?.let { settings.message = it.checkNotBlank() }
        request.actionLinkText?.let { settings.actionLinkText = it.checkNotBlank() }
        request.previousCommentsHeading?.let { settings.previousCommentsHeading = it.checkNotBlank() }

        repository.save(settings)
    }

    /**
     * Returns the string when it has a non-whitespace character and throws InvalidRequest
     * otherwise.
     */
    @Throws(InvalidRequest::class)
    private fun String.checkNotBlank(): String = takeIf(String::isNotBlank) ?: throw InvalidRequest()

    class SettingsNotFound : Exception()
    class InvalidRequest : Exception()
}
