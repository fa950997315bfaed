package com.brarorex.barista.domain.cost

import java.math.BigDecimal

/**
 * Attributes stay null when none were chosen. Cost is zero unless given.
 */
data class BindingCostInput(
    val name: String,
    val attributes: List<BindingAttributeCostInput>? = null,
    val cost: BigDecimal = BigDecimal.ZERO
)
