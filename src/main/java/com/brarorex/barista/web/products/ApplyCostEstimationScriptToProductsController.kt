/*
 * Exposes an operator-only POST endpoint that passes the JSON request to the cost estimation
 * script service and maps the outcome to an HTTP status.
 */
package com.brarorex.barista.web.products

import com.brarorex.barista.domain.product.ApplyCostEstimationScriptToProductsService
import com.brarorex.barista.domain.product.ApplyCostEstimationScriptToProductsService.CostEstimationScriptNotFound
import com.brarorex.barista.domain.product.ApplyCostEstimationScriptToProductsService.ProductNotFound

import org.springframework.http.MediaType
import org.springframework.http.ResponseEntity
import org.springframework.security.access.prepost.PreAuthorize
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping(
    produces = [MediaType.APPLICATION_JSON_VALUE],
    consumes = [MediaType.APPLICATION_JSON_VALUE],
    value = ["/api/products/applyCostEstimationScripts"]
)
class ApplyCostEstimationScriptToProductsController(
    private val service: ApplyCostEstimationScriptToProductsService
) {

    @PostMapping
    @PreAuthorize("hasRole('OPERATOR')")
    operator fun invoke(@RequestBody request: ApplyCostEstimationScriptToProductsRequest): ResponseEntity<Any> =
        try {
            // The service's return value becomes the 200 body unchanged.
            service(request)
                .let { ResponseEntity.ok<Any>(it) }
        } catch (e: ProductNotFound) {
            // A missing product gives an empty 404 and a missing script an empty 422; any other
            // exception propagates out of this method.
            ResponseEntity.notFound().build()
        } catch (e: CostEstimationScriptNotFound) {
            ResponseEntity.unprocessableEntity().build()
        }
}
