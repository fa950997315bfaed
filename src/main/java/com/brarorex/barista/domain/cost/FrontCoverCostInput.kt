/*
 * Holds one named front-cover cost entry with optional description and print text.
 */
package com.brarorex.barista.domain.cost

import java.math.BigDecimal

/**
 * Cost defaults to zero but may still be passed as null.
 */
data class FrontCoverCostInput(
    val name: String,
    val description: String? = null,
    val printOnCover: String? = null,
    val cost: BigDecimal? = BigDecimal.ZERO
)
