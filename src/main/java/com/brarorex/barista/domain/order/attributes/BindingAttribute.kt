/*
 * Persists one name/value pair of a binding. The DTO constructor copies both strings first and
 * then checks them, so an InvalidOrderException is thrown only after the object has been built.
 */
package com.brarorex.barista.domain.order.attributes

import com.brarorex.barista.domain.BaristaEntity
import com.brarorex.barista.domain.order.InvalidOrderException
import com.brarorex.barista.web.orders.requests.dto.BindingAttributeDTO
import javax.persistence.Basic
import javax.persistence.Entity
import javax.persistence.Table

@Entity
@Table(name = "binding_attribute")
data class BindingAttribute(@Basic val name: String,
                            @Basic val value: String) : BaristaEntity() {

    @Throws(InvalidOrderException::class)
    constructor(dto: BindingAttributeDTO) : this(dto.name, dto.value) {
        // The name is checked first, so a DTO with both fields blank reports only the missing
        // name.
        if (dto.name.isBlank())
            throw InvalidOrderException("name is required")
        if (dto.value.isBlank())
            throw InvalidOrderException("value is required")
    }
}
