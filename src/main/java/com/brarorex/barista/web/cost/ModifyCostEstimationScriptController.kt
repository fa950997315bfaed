/*
 * Updates an existing cost estimation script by id for OPERATOR callers, using a JSON body of
 * optional fields. The service gets the id and the request and returns the updated script, which
 * is sent back as the 200 body.
 */
package com.brarorex.barista.web.cost

import com.brarorex.barista.domain.cost.ModifyCostEstimationScriptService
import org.springframework.http.MediaType
import org.springframework.http.ResponseEntity
import org.springframework.security.access.prepost.PreAuthorize
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping(path = ["/api/costEstimationScripts"], consumes = [MediaType.APPLICATION_JSON_VALUE], produces = [MediaType.APPLICATION_JSON_VALUE])
class ModifyCostEstimationScriptController(private val service: ModifyCostEstimationScriptService) {
    @PostMapping("/{id}")
    @PreAuthorize("hasRole('OPERATOR')")
    operator fun invoke(@PathVariable id: Long, @RequestBody request: ModifyCostEstimationScriptRequest): ResponseEntity<Any> {
        return try {
            val script = service(id, request)
            ResponseEntity.ok(script)
        } catch (e: ModifyCostEstimationScriptService.CostEstimationScriptNotFound) {
            ResponseEntity.notFound().build()
        } catch (e: ModifyCostEstimationScriptRequest.InvalidRequest) {
            ResponseEntity.badRequest().build()
        }
    }
}
