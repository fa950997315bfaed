/*
 * Handles operator charge requests by passing the request and the current user's external id to
 * ChargeService, then returning the charged order as a resource. Every domain failure from that
 * call is caught and turned into an HTTP status, so no exception from these types leaves the
 * controller. Failures the client can correct get a grumpy JSON body, while a missing order or
 * user gets an empty body.
 */
package com.brarorex.barista.web.charging

import com.brarorex.barista.domain.charging.ChargeCustomerException
import com.brarorex.barista.domain.charging.ChargeService
import com.brarorex.barista.domain.charging.OrderAlreadyChargedException
import com.brarorex.barista.domain.order.OrderNotFoundException
import com.brarorex.barista.domain.user.UserNotFoundException
import com.brarorex.barista.security.BaristaSecurityContext
import com.brarorex.barista.web.GrumpyReason.ORDER_ALREADY_CHARGED
import com.brarorex.barista.web.charging.ChargeRequest.InvalidChargeRequest
import com.brarorex.barista.web.grumpyResponse
import com.brarorex.barista.web.grumpyResponseWithReason
import com.brarorex.barista.web.orders.resources.OrderResourceAssembler
import mu.KotlinLogging
import org.springframework.http.HttpStatus
import org.springframework.http.ResponseEntity
import org.springframework.http.ResponseEntity.badRequest
import org.springframework.http.ResponseEntity.notFound
import org.springframework.http.ResponseEntity.ok
import org.springframework.http.ResponseEntity.status
import org.springframework.http.ResponseEntity.unprocessableEntity
import org.springframework.security.access.prepost.PreAuthorize
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping(path = ["/api/charge"], produces = ["application/json"], consumes = ["application/json"])
class ChargeController(
        private val securityContext: BaristaSecurityContext,
        private val chargeService: ChargeService,
        private val orderResourceAssembler: OrderResourceAssembler
) {
    private val log = KotlinLogging.logger { }

    /**
     * Only callers with the OPERATOR role reach this method, and both the request and the response
     * must be JSON.
     */
    @PostMapping
    @PreAuthorize("hasRole('OPERATOR')")
    operator fun invoke(@RequestBody request: ChargeRequest): ResponseEntity<Any> {
        // The try is an expression, so each catch branch supplies the ResponseEntity that is
        // returned.
        return try {
            log.info("Processing charge request {}", request)

            // The caller's external id comes from the security context, not the request body, so a
            // client cannot charge as another user.
            val order = chargeService.charge(request, securityContext.user().externalId)
            log.info("{} processed successfully.", request)

            ok(orderResourceAssembler.toResource(order))
        } catch (e: OrderNotFoundException) {
            log.info("No order found for [id={}].", request.orderId)
            // An unknown order id gives a 404 with no body.
            notFound().build<Any>()
        } catch (e: OrderAlreadyChargedException) {
            log.info("Cannot charge order with [id={}] as it has already been charged", request.orderId)
            // Charging an order twice is rejected with 422 and a fixed reason, and the order is
            // not charged again.
            unprocessableEntity().body(grumpyResponse(ORDER_ALREADY_CHARGED))
        } catch (e: UserNotFoundException) {
            // This is the only case logged at warn with the stack trace, because a missing user
            // means a server fault rather than a bad request.
            log.warn("Cannot process {}.", request, e)
            status(HttpStatus.INTERNAL_SERVER_ERROR).build<Any>()
        } catch (e: ChargeCustomerException) {
            log.info("Cannot process {} with [reason={}] and [message={}]", request, e.reason, e.message)
            // The exception's own reason is passed to the client so it can see why the customer
            // could not be charged.
            unprocessableEntity().body(grumpyResponseWithReason(e.reason))
        } catch (e: InvalidChargeRequest) {
            log.info(e.message)
            // The validation message is echoed to the client as the body of a 400.
            badRequest().body(grumpyResponse(e.message))
        }
    }
}
