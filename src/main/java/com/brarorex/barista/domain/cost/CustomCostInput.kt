/*
 * Resolves each submitted custom field against its definition, so cost code receives the raw value
 * together with the matching option, if one exists.
 */
package com.brarorex.barista.domain.cost

import com.brarorex.barista.domain.product.attributes.CustomDefinition
import com.brarorex.barista.web.orders.requests.dto.CustomDTO

data class CustomCostInput(
        val name: String,
        val fields: List<CustomFieldCostInput>,
)

fun CustomCostInput(definition: CustomDefinition, dto: CustomDTO): CustomCostInput {
    return CustomCostInput(
            dto.name,
            dto.fields.map { customFieldDTO ->
                val fieldDef = definition.fields.firstOrNull { it.name == customFieldDTO.name }
                // The option stays null when the field name is not in the definition, the field
                // has no options, or no option name equals the value.
                val option = fieldDef?.let { fd -> fd.options?.firstOrNull { it.name == customFieldDTO.value } }
                CustomFieldCostInput(customFieldDTO.name, customFieldDTO.value, option)
            })
}
