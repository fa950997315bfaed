/*
 * Handles DELETE /api/orders/{id} through DeleteOrderService, returning an empty 200 on success. A
 * missing order maps to 404 without a body. An order the service refuses to delete maps to 422,
 * with a body built by grumpyResponse from the exception.
 */
package com.brarorex.barista.web.orders

import com.brarorex.barista.domain.order.DeleteOrderService
import com.brarorex.barista.web.grumpyResponse
import mu.KotlinLogging
import org.springframework.http.ResponseEntity
import org.springframework.security.access.prepost.PreAuthorize
import org.springframework.web.bind.annotation.DeleteMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping(value = ["/api/orders"], produces = ["application/json"])
class DeleteOrderController(private val service: DeleteOrderService) {

    private val log = KotlinLogging.logger {}

    @PreAuthorize("hasRole('OPERATOR')")
    @DeleteMapping("/{id}")
    fun invoke(@PathVariable id: Long): ResponseEntity<Any> = try {

        service(id)
        ResponseEntity.ok().build()

    } catch (e: DeleteOrderService.OrderNotFound) {
        log.warn(e) { "Cannot process request." }
        ResponseEntity.notFound().build()

    } catch (e: DeleteOrderService.OrderCannotBeDeleted) {
        log.warn(e) { "Cannot process request." }
        // This is the only branch here whose response carries a body.
        ResponseEntity.unprocessableEntity().body(grumpyResponse(e))
    }

}
