/*
 * Accepts a JSON draft of email notification text for existing settings and returns whatever
 * preview the service produces. The calling operator's display name and email come from the
 * authenticated principal, not from the request.
 */
package com.brarorex.barista.web.emailnotificationsettings

import com.brarorex.barista.domain.emailnotificationsettings.PreviewEmailNotificationSettingsService
import com.brarorex.barista.security.BaristaPrincipal
import org.springframework.http.MediaType
import org.springframework.http.ResponseEntity
import org.springframework.security.access.prepost.PreAuthorize
import org.springframework.security.core.annotation.AuthenticationPrincipal
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping(value = ["/api/emailNotificationSettings"], consumes = [MediaType.APPLICATION_JSON_VALUE], produces = [MediaType.APPLICATION_JSON_VALUE])
class PreviewEmailNotificationSettingsController(private val service: PreviewEmailNotificationSettingsService) {

    @PostMapping("/{id}/preview")
    @PreAuthorize("hasRole('OPERATOR')")
    fun preview(@PathVariable id: Long,
                @RequestBody request: PreviewRequest,
                @AuthenticationPrincipal principal: BaristaPrincipal): ResponseEntity<Any> =
            try {
                // The principal's display name and email are passed to the service alongside the
                // path id and the request body.
                ResponseEntity.ok(service.process(id, request, principal.displayName, principal.email))
            } catch (exception: PreviewEmailNotificationSettingsService.SettingsNotFound) {
                // Missing settings give an empty 404. Other service exceptions are not caught
                // here.
                ResponseEntity.notFound().build()
            }

    /**
     * Only previousCommentsHeading is nullable, so it is the one field the request may leave
     * empty.
     */
    data class PreviewRequest(val subject: String,
                              val message: String,
                              val actionLinkText: String,
                              val previousCommentsHeading: String?)
}
