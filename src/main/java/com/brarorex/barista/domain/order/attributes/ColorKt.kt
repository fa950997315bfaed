@file:JvmName("ColorKt")

package com.brarorex.barista.domain.order.attributes

import com.brarorex.barista.web.orders.requests.dto.ColorDTO

/**
 * A null DTO maps to null; either enabled value is accepted.
 */
fun Color(dto: ColorDTO?): Color? {
    if(dto != null) {
        return Color(dto.enabled)
    } else {
        return null
    }
}
