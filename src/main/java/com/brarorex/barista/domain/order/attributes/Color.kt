/*
 * Embeds a color on/off flag in its owner's table. The no-argument constructor defaults the flag
 * to false, and a null DTO maps to null.
 */
package com.brarorex.barista.domain.order.attributes

import com.brarorex.barista.web.orders.requests.dto.ColorDTO
import javax.persistence.Column
import javax.persistence.Embeddable

@Embeddable
data class Color(
        @Column(name = "color_enabled")
        val enabled: Boolean
) {
    constructor() : this(false)
}

fun Color(dto: ColorDTO?): Color? {
    if(dto != null) {
        return Color(dto.enabled)
    } else {
        return null
    }
}
