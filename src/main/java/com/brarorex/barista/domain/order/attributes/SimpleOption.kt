/*
 * Embeds a single option name into an owning entity, built from a request DTO.
 */
package com.brarorex.barista.domain.order.attributes

import javax.persistence.Basic
import javax.persistence.Embeddable

import com.brarorex.barista.domain.order.InvalidOrderException
import com.brarorex.barista.web.orders.requests.dto.SimpleOptionDTO

@Embeddable
data class SimpleOption(
    @Basic
    val name: String
)

@Throws(InvalidOrderException::class)
fun SimpleOption(optionDTO: SimpleOptionDTO?): SimpleOption? {
    if (optionDTO === null) {
        return null
    }
    /**
     * A null DTO yields null, but a present one with a blank or whitespace-only name throws.
     */
    if (optionDTO.name.isBlank()) {
        throw InvalidOrderException("Option name must not be blank.")
    }
    return SimpleOption(optionDTO.name)
}
