/*
 * Embeds a copy count in its owner's table and builds it from an optional DTO, returning null when
 * the DTO is absent.
 */
package com.brarorex.barista.domain.order.attributes

import com.brarorex.barista.domain.order.InvalidOrderException
import com.brarorex.barista.web.orders.requests.dto.CopiesDTO
import javax.persistence.Column
import javax.persistence.Embeddable

@Embeddable
data class Copies(
        @Column(name = "copies_quantity")
        val quantity: Long
) {
    constructor() : this(0)

}

@Throws(InvalidOrderException::class)
fun Copies(dto: CopiesDTO?): Copies? {
    if(dto != null) {
        // The range is 1 through 9999999 inclusive, so 0 and 10000000 both throw while 1 passes.
        return if (dto.quantity > 0 && dto.quantity <= 9999999)
            Copies(dto.quantity)
        else
            throw InvalidOrderException("Copies quantity has to be between 1 and 9,999,999.")

    } else {
        return null
    }
}
