/*
 * Builds OrderSummaryResource instances for order listings. createResource instantiates the
 * summary and adds its self link under OrderController's base path. Operators then also get a
 * status link to the order path followed by /status, while other users get only the self link.
 */
package com.brarorex.barista.web.orders.resources

import com.brarorex.barista.domain.order.Order
import com.brarorex.barista.security.BaristaRoles
import com.brarorex.barista.security.BaristaSecurityContext
import com.brarorex.barista.web.orders.OrderController

import org.springframework.hateoas.mvc.ControllerLinkBuilder.linkTo
import org.springframework.hateoas.mvc.IdentifiableResourceAssemblerSupport
import org.springframework.stereotype.Component

@Component
class OrderSummaryResourceAssembler(
        private val securityContext: BaristaSecurityContext
) : IdentifiableResourceAssemblerSupport<Order, OrderSummaryResource>(OrderController::class.java, OrderSummaryResource::class.java) {

    override fun instantiateResource(entity: Order): OrderSummaryResource {
        return OrderSummaryResource(entity)
    }

    override fun toResource(entity: Order): OrderSummaryResource =
            createResource(entity)
                    .apply {
                        // The role is checked per order, so assembling a list consults the
                        // security context once for each entry.
                        if (securityContext.user().isInRole(BaristaRoles.OPERATOR))
                            add(entity.linkStatus())
                    }

    private fun Order.linkStatus() =
        linkTo(OrderController::class.java)
            .slash(this)
            .slash("status")
            .withRel(OrderLinks.REL_STATUS)
}
