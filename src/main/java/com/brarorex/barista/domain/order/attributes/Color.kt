package com.brarorex.barista.domain.order.attributes

import javax.persistence.Column
import javax.persistence.Embeddable

@Embeddable
data class Color(
        @Column(name = "color_enabled")
        val enabled: Boolean
) {
    /**
     * Persistence needs a no-arg constructor; it means color disabled.
     */
    constructor() : this(false)
}
