/*
 * Creates a cost estimation script in the room given by the path id, for OPERATOR callers. The
 * service stores the script built from the JSON request, and the assembler turns it into a
 * resource. The resource's self link becomes the Location of a 201 response whose body is that
 * same resource.
 */
package com.brarorex.barista.web.cost

import com.brarorex.barista.domain.cost.SubmitCostEstimationScriptService
import com.brarorex.barista.domain.room.RoomNotFoundException
import com.brarorex.barista.web.cost.resources.CostEstimationScriptResourceAssembler
import java.net.URI
import org.springframework.http.MediaType
import org.springframework.http.ResponseEntity
import org.springframework.security.access.prepost.PreAuthorize
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping(path = ["/api/rooms/{id}/costEstimationScripts"], consumes = [MediaType.APPLICATION_JSON_VALUE], produces = [MediaType.APPLICATION_JSON_VALUE])
class SubmitCostEstimationScriptController(private val service: SubmitCostEstimationScriptService) {
    @PostMapping
    @PreAuthorize("hasRole('OPERATOR')")
    operator fun invoke(@PathVariable id: Long, @RequestBody request: SubmitCostEstimationScriptRequest, assembler: CostEstimationScriptResourceAssembler): ResponseEntity<Any>
        = try {
            // The service takes the request first and the room id second, the reverse of this
            // method's parameter order.
            val script = service(request, id)
            val resource = assembler.toResource(script)
            // The self link attached by the assembler supplies the href for the Location, so it
            // points at the newly created script.
            val link = resource.getLink("self")
            ResponseEntity.created(URI.create(link.href)).body(resource)
        } catch (e: RoomNotFoundException) {
            // An unknown room gives 404 and an invalid request gives 400, both with no body.
            ResponseEntity.notFound().build()
        } catch (e: SubmitCostEstimationScriptRequest.InvalidRequest) {
            ResponseEntity.badRequest().build()
        }

}
