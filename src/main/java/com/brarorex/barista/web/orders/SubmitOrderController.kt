/*
 * Accepts a new order for a room as JSON and answers with the created order. The handler hands the
 * room id, the parsed request and the caller's principal to the submit service, then builds a
 * resource from the returned order through the assembler. That resource's self link becomes the
 * Location of a 201 response. Each caught service failure is logged together with the request and
 * mapped to a status, most of them with an error body built by grumpyResponse.
 */
package com.brarorex.barista.web.orders

import com.brarorex.barista.domain.order.InvalidOrderException
import com.brarorex.barista.domain.order.SandboxOrdersLimitReachedException
import com.brarorex.barista.domain.order.SubmitOrderService
import com.brarorex.barista.domain.order.SubmitOrderService.UnauthorizedOperation
import com.brarorex.barista.domain.product.ProductNotFoundException
import com.brarorex.barista.domain.room.RoomNotFoundException
import com.brarorex.barista.domain.user.UserNotFoundException
import com.brarorex.barista.domain.user.UserServiceException
import com.brarorex.barista.security.BaristaPrincipal
import com.brarorex.barista.web.GrumpyReason
import com.brarorex.barista.web.grumpyResponse
import com.brarorex.barista.web.orders.requests.SubmitOrderRequest
import com.brarorex.barista.web.orders.resources.OrderResourceAssembler
import mu.KotlinLogging
import org.springframework.hateoas.Link
import org.springframework.http.HttpStatus
import org.springframework.http.MediaType
import org.springframework.http.ResponseEntity
import org.springframework.http.ResponseEntity.badRequest
import org.springframework.http.ResponseEntity.created
import org.springframework.http.ResponseEntity.status
import org.springframework.http.ResponseEntity.unprocessableEntity
import org.springframework.security.core.annotation.AuthenticationPrincipal
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController
import java.net.URI

@RestController
@RequestMapping(
    value = ["/api/rooms/{id}/orders"],
    consumes = [MediaType.APPLICATION_JSON_VALUE],
    produces = [MediaType.APPLICATION_JSON_VALUE]
)
class SubmitOrderController(private val service: SubmitOrderService,
                            private val assembler: OrderResourceAssembler) {

    private val log = KotlinLogging.logger {}

    /**
     * Handles POST /api/rooms/{id}/orders, where id names the room rather than an order.
     */
    @PostMapping
    operator fun invoke(@PathVariable("id") id: Long,
                        @RequestBody request: SubmitOrderRequest,
                        @AuthenticationPrincipal principal: BaristaPrincipal): ResponseEntity<Any> {
        return try {
            val order = service(id, request, principal)
            assembler.toResource(order).let {
                // Taking the Location from the assembled self link keeps the header and the body's
                // link on the same URI.
                val self: Link = it.getLink(Link.REL_SELF)
                created(URI.create(self.href)).body(it)
            }
        } catch (e: InvalidOrderException) {
            log.warn(e) { "Cannot process $request." }
            badRequest().body(grumpyResponse(e))
        } catch (e: UserNotFoundException) {
            log.warn(e) { "Cannot process $request." }
            badRequest().body(grumpyResponse(e))
        } catch (e: ProductNotFoundException) {
            log.warn(e) { "Cannot process $request." }
            badRequest().body(grumpyResponse(e))
        } catch (e: RoomNotFoundException) {
            log.warn(e) { "Cannot process $request." }
            badRequest().body(grumpyResponse(e))
        } catch (e: UserServiceException) {
            log.warn(e) { "Cannot process $request." }
            status(HttpStatus.INTERNAL_SERVER_ERROR).body(grumpyResponse(e))
        } catch (e: SandboxOrdersLimitReachedException) {
            log.warn(e) { "Cannot process $request." }
            unprocessableEntity().body(grumpyResponse(GrumpyReason.SANDBOX_ORDERS_LIMIT_REACHED))
        } catch (e: UnauthorizedOperation) {
            log.warn(e) { "Cannot process $request." }
            status(HttpStatus.FORBIDDEN).build()
        }
    }
}
