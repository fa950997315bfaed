/*
 * Handles POST /api/orders/{id}/status by passing the path id and JSON request to
 * ChangeOrderStatusService and translating its domain exceptions into HTTP statuses. Success gives
 * an empty 200. A missing order gives 404, an unknown status or an invalid order gives 400, and a
 * status that cannot be applied gives 422. Each failure is logged as a warning with the request
 * before its bodiless response is built; exceptions of other types are not caught.
 */
package com.brarorex.barista.web.orders

import com.brarorex.barista.domain.order.ChangeOrderStatusService
import com.brarorex.barista.domain.order.InapplicableStatusException
import com.brarorex.barista.domain.order.InvalidOrderException
import com.brarorex.barista.domain.order.OrderNotFoundException
import com.brarorex.barista.web.orders.requests.ChangeOrderStatusRequest
import mu.KotlinLogging
import org.springframework.http.ResponseEntity
import org.springframework.security.access.prepost.PreAuthorize
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping(value = ["/api/orders"], consumes = ["application/json"], produces = ["application/json"])
class ChangeOrderStatusController(private val service: ChangeOrderStatusService) {

    private val log = KotlinLogging.logger {}

    /**
     * hasRole adds Spring Security's ROLE_ prefix, so the authority checked is ROLE_OPERATOR.
     */
    @PreAuthorize("hasRole('OPERATOR')")
    @PostMapping("/{id}/status")
    fun invoke(@PathVariable id: Long, @RequestBody request: ChangeOrderStatusRequest): ResponseEntity<Any> = try {

            // The service is called as a function and its result is ignored; reaching the next
            // line means the change succeeded.
            service(id, request)
            ResponseEntity.ok().build()

        } catch (e: OrderNotFoundException) {
            log.warn(e) { "Cannot process $request." }
            ResponseEntity.notFound().build()

        } catch (e: ChangeOrderStatusService.StatusNotFound) {
            log.warn(e) { "Cannot process $request." }
            ResponseEntity.badRequest().build()

        } catch (e: InvalidOrderException) {
            log.warn(e) { "Cannot process $request." }
            ResponseEntity.badRequest().build()

        } catch (e: InapplicableStatusException) {
            log.warn(e) { "Cannot process $request." }
            ResponseEntity.unprocessableEntity().build()
        }
}
