/*
 * Deletes a cost estimation script by id for OPERATOR callers. It hands the work to the delete
 * service and maps the outcome to an HTTP status.
 */
package com.brarorex.barista.web.cost

import com.brarorex.barista.domain.cost.DeleteCostEstimationScriptService
import org.springframework.http.ResponseEntity
import org.springframework.security.access.prepost.PreAuthorize
import org.springframework.web.bind.annotation.DeleteMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping(path = ["/api/costEstimationScripts"])
class DeleteCostEstimationScriptController(private val service: DeleteCostEstimationScriptService) {
    @DeleteMapping("/{id}")
    @PreAuthorize("hasRole('OPERATOR')")
    operator fun invoke(@PathVariable id: Long): ResponseEntity<Any> {
        return try {
            // Whatever the service returns becomes the 200 body.
            service(id).let { ResponseEntity.ok(it) }
        } catch (e: DeleteCostEstimationScriptService.ScriptAssignedToProduct) {
            // A script still assigned to a product is refused with 422 and no body. Other
            // exceptions are not caught here and propagate.
            ResponseEntity.unprocessableEntity().build()
        }
    }
}
