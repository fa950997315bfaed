/*
 * One submitted custom field for costing, holding its name, its raw value and the resolved option.
 */
package com.brarorex.barista.domain.cost

import com.brarorex.barista.domain.product.attributes.SimpleOption

data class CustomFieldCostInput(
        val name: String,
        val value: String?,
        val option: SimpleOption?,
)
