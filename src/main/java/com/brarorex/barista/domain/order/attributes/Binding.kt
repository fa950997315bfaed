/*
 * Turns an optional binding request into a persisted Binding entity that owns its attributes. The
 * factory rejects a blank name, builds each sub-attribute through the validating BindingAttribute
 * constructor, and returns null when no request is given.
 */
package com.brarorex.barista.domain.order.attributes

import com.brarorex.barista.domain.BaristaEntity
import com.brarorex.barista.domain.order.InvalidOrderException
import com.brarorex.barista.web.orders.requests.dto.BindingDTO
import java.util.LinkedHashSet
import javax.persistence.Basic
import javax.persistence.CascadeType
import javax.persistence.Entity
import javax.persistence.FetchType
import javax.persistence.JoinColumn
import javax.persistence.OneToMany
import javax.persistence.OrderBy

/**
 * Attributes load eagerly, are saved and deleted with the binding, and are read back ordered by
 * id.
 */
@Entity
data class Binding(
        @Basic val name: String,
        @OneToMany(fetch = FetchType.EAGER, cascade = [CascadeType.ALL], orphanRemoval = true)
        @JoinColumn(name = "binding_id", updatable = false, nullable = false)
        @OrderBy("id ASC")
        val attributes: Set<BindingAttribute> = LinkedHashSet()
) : BaristaEntity()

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
