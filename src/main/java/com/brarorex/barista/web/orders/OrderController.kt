/*
 * Serves a read of one order as JSON. The handler passes the caller's principal and the order id
 * to the order service, turns the returned order into a resource through the assembler, and maps
 * the two service exceptions it catches onto HTTP statuses. Both collaborators come in through the
 * constructor, and the controller keeps no per-request state.
 */
package com.brarorex.barista.web.orders

import com.brarorex.barista.domain.order.OrderService
import com.brarorex.barista.domain.order.OrderService.OrderNotFound
import com.brarorex.barista.domain.order.OrderService.UnauthorizedAccess
import com.brarorex.barista.security.BaristaPrincipal
import com.brarorex.barista.web.orders.resources.OrderResourceAssembler
import mu.KotlinLogging
import org.springframework.http.HttpStatus
import org.springframework.http.MediaType
import org.springframework.http.ResponseEntity
import org.springframework.http.ResponseEntity.notFound
import org.springframework.http.ResponseEntity.ok
import org.springframework.http.ResponseEntity.status
import org.springframework.security.core.annotation.AuthenticationPrincipal
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping(value = ["/api/orders"], produces = [MediaType.APPLICATION_JSON_VALUE])
class OrderController(private val service: OrderService,
                      private val assembler: OrderResourceAssembler) {

    private val log = KotlinLogging.logger {}

    /**
     * Handles GET /api/orders/{id}. The principal is resolved from the current authentication, not
     * from the request.
     */
    @GetMapping("/{id}")
    operator fun invoke(@PathVariable("id") id: Long,
                        @AuthenticationPrincipal principal: BaristaPrincipal): ResponseEntity<Any> {
        return try {
            val order = service(principal, id)
            val resource = assembler.toResource(order)
            ok(resource)
        } catch (e: OrderNotFound) {
            log.warn(e) { "Cannot process request." }
            notFound().build()
        } catch (e: UnauthorizedAccess) {
            log.warn(e) { "Cannot process request." }
            status(HttpStatus.FORBIDDEN).build()
        }
    }
}
