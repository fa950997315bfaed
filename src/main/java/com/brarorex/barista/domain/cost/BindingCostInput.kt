package com.brarorex.barista.domain.cost

import com.brarorex.barista.domain.product.attributes.BindingDefinition
import com.brarorex.barista.web.orders.requests.dto.BindingDTO
import java.math.BigDecimal

/**
 * Attributes stay null when none were chosen. Cost is zero unless given.
 */
data class BindingCostInput(
    val name: String,
    val attributes: List<BindingAttributeCostInput>? = null,
    val cost: BigDecimal = BigDecimal.ZERO
)

// Resolves the chosen binding option and its attribute options from the definition by name.
fun BindingCostInput(definition: BindingDefinition, dto: BindingDTO): BindingCostInput {
    return definition.options.firstOrNull { it.name == dto.name }.let { option ->
        val attributes = dto.subAttributes?.takeIf { it.isNotEmpty() }?.map { attr ->
            val attributeOption = option?.attributes?.let { attrs ->
                attrs.firstOrNull { it.name == attr.name }?.options?.firstOrNull { it.name == attr.value }
            }
            // Throws NullPointerException when the attribute or its value is not among the chosen
            // option's attributes.
            BindingAttributeCostInput(attr.name, attributeOption!!)
        }
        // Throws when the DTO's name matches no option. With sub-attributes present, the attribute
        // check above throws first.
        BindingCostInput(dto.name, attributes, option!!.cost)
    }
}
