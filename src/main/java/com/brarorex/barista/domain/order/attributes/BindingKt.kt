@file:JvmName("BindingKt")

package com.brarorex.barista.domain.order.attributes

import com.brarorex.barista.domain.order.InvalidOrderException
import com.brarorex.barista.web.orders.requests.dto.BindingDTO
import java.util.LinkedHashSet

/**
 * A null DTO gives null; missing sub-attributes give an empty set, and one invalid attribute
 * rejects the whole binding.
 */
fun Binding(dto: BindingDTO?): Binding? {
    if(dto != null) {
        if (dto.name.isBlank()) {
            throw InvalidOrderException("Binding name must not be blank.")
        }

        return Binding(
                dto.name,
                dto.subAttributes?.asSequence()?.map { BindingAttribute(it) }?.toMutableSet() ?: LinkedHashSet()
        )
    }
    return null
}
