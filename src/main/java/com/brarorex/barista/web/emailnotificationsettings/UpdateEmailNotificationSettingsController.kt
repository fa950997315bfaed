/*
 * Handles operators' partial updates to one email notification settings record by passing the
 * request to the domain service and turning the outcome into an HTTP status with an empty body. A
 * successful update gives 200, SettingsNotFound gives 404 and InvalidRequest gives 400. Any other
 * exception from the service passes through unhandled.
 */
package com.brarorex.barista.web.emailnotificationsettings

import com.brarorex.barista.domain.emailnotificationsettings.UpdateEmailNotificationSettingsService
import com.brarorex.barista.domain.emailnotificationsettings.UpdateEmailNotificationSettingsService.InvalidRequest
import com.brarorex.barista.domain.emailnotificationsettings.UpdateEmailNotificationSettingsService.SettingsNotFound
import org.springframework.http.MediaType.APPLICATION_JSON_VALUE
import org.springframework.http.ResponseEntity
import org.springframework.security.access.prepost.PreAuthorize
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping(
  value = ["/api/emailNotificationSettings"],
  produces = [APPLICATION_JSON_VALUE],
  consumes = [APPLICATION_JSON_VALUE]
)
internal class UpdateEmailNotificationSettingsController(
  private val service: UpdateEmailNotificationSettingsService
) {
  /**
   * Every field defaults to null, so a JSON body may leave any of them out. The service decides
   * what a missing value means.
   */
  data class UpdateRequest(
    val enabled: Boolean? = null,
    val subject: String? = null,
    val message: String? = null,
    val actionLinkText: String? = null,
    val previousCommentsHeading: String? = null
  )

  /**
   * The role check runs before the method body, so callers without OPERATOR never reach the
   * service.
   */
  @PreAuthorize("hasRole('OPERATOR')")
  @PostMapping("/{id}")
  fun update(@PathVariable id: Long, @RequestBody request: UpdateRequest) =
    try {
      service.update(id, request)
      /**
       * The body stays empty, so callers get no copy of the updated settings.
       */
      ResponseEntity.ok().build<Any>()
    } catch (e: SettingsNotFound) {
      ResponseEntity.notFound().build<Any>()
    } catch (e: InvalidRequest) {
      ResponseEntity.badRequest().build<Any>()
    }
}
