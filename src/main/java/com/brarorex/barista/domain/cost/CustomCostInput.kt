package com.brarorex.barista.domain.cost

/**
 * Pairs a custom attribute's name with its fields as cost inputs.
 */
data class CustomCostInput(
        val name: String,
        val fields: List<CustomFieldCostInput>,
)
