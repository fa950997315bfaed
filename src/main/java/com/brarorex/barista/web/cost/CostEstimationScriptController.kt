/*
 * Serves one cost estimation script as JSON to OPERATOR callers. It looks the script up by numeric
 * id and turns it into a resource with the assembler received as a handler argument.
 */
package com.brarorex.barista.web.cost

import com.brarorex.barista.domain.cost.CostEstimationScriptRepository
import com.brarorex.barista.web.cost.resources.CostEstimationScriptResource
import com.brarorex.barista.web.cost.resources.CostEstimationScriptResourceAssembler
import org.springframework.http.MediaType
import org.springframework.http.ResponseEntity
import org.springframework.security.access.prepost.PreAuthorize
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping(path = ["/api/costEstimationScripts"], produces = [MediaType.APPLICATION_JSON_VALUE])
class CostEstimationScriptController(private val repository: CostEstimationScriptRepository) {
    @GetMapping("/{id}")
    @PreAuthorize("hasRole('OPERATOR')")
    operator fun invoke(@PathVariable id: Long, resourceAssembler: CostEstimationScriptResourceAssembler)
        = repository.findById(id)
            .map { ResponseEntity.ok().body(resourceAssembler.toResource(it)) }
            .orElseGet { ResponseEntity.notFound().build<CostEstimationScriptResource>() }
}
