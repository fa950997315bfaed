package com.brarorex.barista.domain.order.attributes

import javax.persistence.Column
import javax.persistence.Embeddable

@Embeddable
data class Copies(
        @Column(name = "copies_quantity")
        val quantity: Long
) {
    /**
     * The no-arg form gives zero, which DTO conversion would reject.
     */
    constructor() : this(0)

}
