/*
 * Embeds a single flag for two-sided printing into an owning entity; the factory maps a null DTO
 * to null and otherwise copies the flag.
 */
package com.brarorex.barista.domain.order.attributes

import javax.persistence.Column
import javax.persistence.Embeddable

import com.brarorex.barista.web.orders.requests.dto.PrintOnBothSidesDTO

@Embeddable
data class PrintOnBothSides(
    @Column(name = "print_on_both_sides_enabled")
    val enabled: Boolean
)

fun PrintOnBothSides(printOnBothSidesDTO: PrintOnBothSidesDTO?): PrintOnBothSides? {
    return if (printOnBothSidesDTO === null) null else PrintOnBothSides(printOnBothSidesDTO.enabled)
}
