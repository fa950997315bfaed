/*
 * Handles POST /api/orders/{id} by passing the path id, the JSON ModifyOrderRequest and the
 * authenticated BaristaPrincipal to ModifyOrderService. OrderResourceAssembler turns the returned
 * order into a resource, which is sent as the 200 body. The service's three nested exceptions map
 * to 404, 400 and 403 with empty bodies and are not logged; other exceptions propagate.
 */
package com.brarorex.barista.web.orders

import com.brarorex.barista.domain.order.ModifyOrderService
import com.brarorex.barista.security.BaristaPrincipal
import com.brarorex.barista.web.orders.requests.ModifyOrderRequest
import com.brarorex.barista.web.orders.resources.OrderResourceAssembler
import mu.KotlinLogging
import org.springframework.http.HttpStatus.FORBIDDEN
import org.springframework.http.ResponseEntity
import org.springframework.security.core.annotation.AuthenticationPrincipal
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping(value = ["/api/orders"], consumes = ["application/json"], produces = ["application/json"])
class ModifyOrderController(private val service: ModifyOrderService, private val assembler: OrderResourceAssembler) {

    private val log = KotlinLogging.logger {}

    @PostMapping("/{id}")
    fun invoke(@PathVariable id: Long, @RequestBody request: ModifyOrderRequest, @AuthenticationPrincipal principal: BaristaPrincipal): ResponseEntity<Any> {

        return try {

            val order = service(id, request, principal)
            ResponseEntity.ok(assembler.toResource(order))

        } catch (e: ModifyOrderService.OrderNotFound) {
            ResponseEntity.notFound().build()

        } catch (e: ModifyOrderService.InvalidRequest) {
            ResponseEntity.badRequest().build()

        } catch (e: ModifyOrderService.UnauthorizedOperation) {
            ResponseEntity.status(FORBIDDEN).build()
        }

    }
}
