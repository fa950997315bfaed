/*
 * Defines the CustomBase variant stored with discriminator ALL. The factory builds it from an
 * optional DTO, turning each DTO field into a new CustomField in the same order.
 */
package com.brarorex.barista.domain.order.attributes

import com.brarorex.barista.domain.order.InvalidOrderException
import com.brarorex.barista.web.orders.requests.dto.CustomDTO
import javax.persistence.DiscriminatorValue
import javax.persistence.Entity

@Entity
@DiscriminatorValue("ALL")
class Custom(
        name: String,
        fields: List<CustomField> = listOf()
): CustomBase(name, fields)

@Throws(InvalidOrderException::class)
fun Custom(dto: CustomDTO?): Custom? {
    if(dto != null) {
        // A blank name or an empty field list throws InvalidOrderException, while a null DTO
        // returns null instead.
        if (dto.name.isBlank()) {
            throw InvalidOrderException("custom name is required")
        }
        if (dto.fields.isEmpty()) {
            throw InvalidOrderException("at least one custom field is required")
        }

        return Custom(
                dto.name,
                dto.fields.map { CustomField(it.name, it.value) }
        )
    }
    return null
}
