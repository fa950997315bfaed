/*
 * Deletes a job file for the authenticated principal. The principal is passed along with the id so
 * the service can refuse the deletion. The outcomes become empty responses: 200 on success, 404
 * when the file is missing and 403 when access is refused.
 */
package com.brarorex.barista.web.jobfiles

import com.brarorex.barista.domain.jobfile.DeleteJobFileService
import com.brarorex.barista.domain.jobfile.DeleteJobFileService.JobFileNotFound
import com.brarorex.barista.domain.jobfile.DeleteJobFileService.UnauthorizedAccess
import com.brarorex.barista.security.BaristaPrincipal
import org.springframework.http.HttpStatus
import org.springframework.http.MediaType.APPLICATION_JSON_VALUE
import org.springframework.http.ResponseEntity
import org.springframework.security.core.annotation.AuthenticationPrincipal
import org.springframework.web.bind.annotation.DeleteMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping(
  value = ["/api/jobFiles"],
  produces = [APPLICATION_JSON_VALUE]
)
/**
 * The service is invoked as a function, and the controller itself exposes its handler through the
 * invoke operator.
 */
internal class DeleteJobFileController(private val service: DeleteJobFileService) {
  @DeleteMapping("/{id}")
  operator fun invoke(
    @PathVariable id: Long,
    @AuthenticationPrincipal principal: BaristaPrincipal
  ) =
    try {
      service(id, principal)
      ResponseEntity.ok().build<Any>()
    } catch (e: JobFileNotFound) {
      ResponseEntity.notFound().build<Any>()
    } catch (e: UnauthorizedAccess) {
      // Refused access is reported openly as 403 here, while the download controller answers the
      // same case with 404.
      ResponseEntity.status(HttpStatus.FORBIDDEN).build<Any>()
    }
}
