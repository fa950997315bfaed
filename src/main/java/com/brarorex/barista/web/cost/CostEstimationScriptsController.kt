/*
 * Lists the cost estimation scripts of one room, chosen by the id path variable, for OPERATOR
 * callers. The repository query gets the requested sort, and the summary assembler turns the
 * scripts into a collection wrapped in a HATEOAS Resources container.
 */
package com.brarorex.barista.web.cost

import com.brarorex.barista.domain.cost.CostEstimationScriptRepository
import com.brarorex.barista.web.cost.resources.CostEstimationScriptSummaryResourceAssembler
import org.springframework.data.domain.Sort
import org.springframework.data.web.SortDefault
import org.springframework.hateoas.Resources
import org.springframework.http.MediaType
import org.springframework.http.ResponseEntity
import org.springframework.security.access.prepost.PreAuthorize
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping(path = ["/api/rooms/{id}/costEstimationScripts"], produces = [MediaType.APPLICATION_JSON_VALUE])
class CostEstimationScriptsController(private val costEstimationScriptRepository: CostEstimationScriptRepository) {
    @GetMapping
    @PreAuthorize("hasRole('OPERATOR')")
    fun invoke(@PathVariable id: Long,
               resourceAssembler: CostEstimationScriptSummaryResourceAssembler,
               @SortDefault(sort = ["name"], direction = Sort.Direction.ASC) sort: Sort): ResponseEntity<Any>
        = costEstimationScriptRepository.findByRoomId(id, sort)
            .let { scripts -> ResponseEntity.ok().body(Resources(resourceAssembler.toResources(scripts))) }
}
