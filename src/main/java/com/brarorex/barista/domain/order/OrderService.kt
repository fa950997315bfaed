/*
 * Loads one order for a caller, throwing OrderNotFound if it is absent and UnauthorizedAccess
 * unless the caller owns it or is an operator.
 */
package com.brarorex.barista.domain.order

import com.brarorex.barista.security.BaristaPrincipal
import com.brarorex.barista.security.BaristaRoles
import org.springframework.stereotype.Service

@Service
class OrderService(private val repository: OrderRepository) {
    class UnauthorizedAccess : RuntimeException()
    class OrderNotFound : RuntimeException()

    operator fun invoke(principal: BaristaPrincipal, id: Long): Order =
        (repository.findById(id).orElseThrow { OrderNotFound() }).let {
            // The operator role is consulted only when the order belongs to someone else.
            if (it.user.id != principal.id && !principal.isInRole(BaristaRoles.OPERATOR))
                throw UnauthorizedAccess()
            else it
        }
}
