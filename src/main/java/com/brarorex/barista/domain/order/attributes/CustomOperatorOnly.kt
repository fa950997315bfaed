/*
 * Defines the CustomBase variant stored with discriminator OPERATOR_ONLY. The factory builds it
 * from an optional DTO using the same name and non-empty field checks as Custom.
 */
package com.brarorex.barista.domain.order.attributes

import javax.persistence.DiscriminatorValue
import javax.persistence.Entity
import com.brarorex.barista.domain.order.InvalidOrderException
import com.brarorex.barista.web.orders.requests.dto.CustomDTO

@Entity
@DiscriminatorValue("OPERATOR_ONLY")
class CustomOperatorOnly(
        name: String,
        fields: List<CustomField> = listOf()
): CustomBase(name, fields)

@Throws(InvalidOrderException::class)
fun CustomOperatorOnly(customDTO: CustomDTO?): CustomOperatorOnly? {
    /**
     * Returning early on null lets the checks below read the DTO without safe calls.
     */
    if (customDTO === null) return null
    if (customDTO.name.isBlank()) {
        throw InvalidOrderException("custom name is required")
    }
    if (customDTO.fields.isEmpty()) {
        throw InvalidOrderException("at least one custom field is required")
    }
    /**
     * Fields keep the DTO's order, and that order is what order_index persists.
     */
    return CustomOperatorOnly(customDTO.name, customDTO.fields.map { field -> CustomField(field.name, field.value) })
}
