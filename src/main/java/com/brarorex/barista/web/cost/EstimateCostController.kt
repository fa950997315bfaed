/*
 * Estimates a cost from a JSON request by passing it to the estimation service and returning the
 * result as the 200 body. Each known failure from the service maps to a 422 with a grumpyResponse
 * message naming the cause. Clients can therefore tell apart an unconfigured estimation, a missing
 * product, a missing delivery option and a script failure. Unlike the script management
 * controllers, this endpoint has no @PreAuthorize.
 */
package com.brarorex.barista.web.cost

import com.brarorex.barista.domain.cost.EstimateCostService
import com.brarorex.barista.web.grumpyResponse
import org.springframework.http.MediaType
import org.springframework.http.ResponseEntity
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping(path = ["/api/estimateCost"], consumes = [MediaType.APPLICATION_JSON_VALUE], produces = [MediaType.APPLICATION_JSON_VALUE])
class EstimateCostController(private val service: EstimateCostService) {
    @PostMapping
    operator fun invoke(@RequestBody request: EstimateCostRequest): ResponseEntity<Any> {
        return try {
            val cost = service.invoke(request)
            ResponseEntity.ok(cost)
        } catch (e: EstimateCostService.CostEstimationNotConfigured) {
            ResponseEntity.unprocessableEntity().body(grumpyResponse("Cost estimation not configured for selected product."))
        } catch (e: EstimateCostService.ProductDoesNotExist) {
            ResponseEntity.unprocessableEntity().body(grumpyResponse("Product does not exist."))
        } catch (e: EstimateCostService.DeliveryOptionDoesNotExist) {
            ResponseEntity.unprocessableEntity().body(grumpyResponse("Delivery option does not exist."))
        } catch (e: EstimateCostService.ScriptEvaluationError) {
            // Only this branch adds exception details, appending e.message to the text. A null
            // message appears as "null" through Kotlin string templating.
            ResponseEntity.unprocessableEntity().body(grumpyResponse("An error occured while evaluating cost estimation script. Details: ${e.message}"))
        }
    }
}
