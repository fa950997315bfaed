/*
 * Pairs an attribute name with the binding attribute option resolved for it.
 */
package com.brarorex.barista.domain.cost

import com.brarorex.barista.domain.product.attributes.BindingAttributeOption

data class BindingAttributeCostInput(
    val name: String,
    val option: BindingAttributeOption
)
