/*
 * Serves the email notification settings of one room as a JSON HATEOAS collection. The service
 * looks the settings up by room id, and the resource assembler passed to the handler turns the
 * result into resources. An unknown room gives 404 rather than an error.
 */
package com.brarorex.barista.web.emailnotificationsettings

import com.brarorex.barista.domain.emailnotificationsettings.EmailNotificationSettingsService
import com.brarorex.barista.web.emailnotificationsettings.resources.EmailNotificationSettingsResourceAssembler
import org.springframework.hateoas.Resources
import org.springframework.http.MediaType
import org.springframework.http.ResponseEntity
import org.springframework.security.access.prepost.PreAuthorize
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping(path = ["/api/rooms/{id}/emailNotificationSettings"], produces = [(MediaType.APPLICATION_JSON_VALUE)])
class EmailNotificationSettingsController(private val emailNotificationSettingsService: EmailNotificationSettingsService) {

    /**
     * PreAuthorize rejects callers without role OPERATOR before the method body runs.
     */
    @GetMapping
    @PreAuthorize("hasRole('OPERATOR')")
    fun emailNotificationSettings(@PathVariable id: Long, resourceAssembler: EmailNotificationSettingsResourceAssembler): ResponseEntity<Any> {
        return try {
            val result = emailNotificationSettingsService.process(id)
            // Wrapping in Resources makes the body a HATEOAS collection rather than a bare JSON
            // array.
            ResponseEntity.ok(Resources(resourceAssembler.toResources(result)))
        } catch (exception: EmailNotificationSettingsService.RoomNotFound) {
            // The 404 has no body. Other exceptions from the service pass through uncaught.
            ResponseEntity.notFound().build()
        }
    }
}
