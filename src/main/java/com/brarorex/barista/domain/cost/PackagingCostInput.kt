/*
 * One packaging cost entry; items per set and cost default to zero but also accept null.
 */
package com.brarorex.barista.domain.cost

import java.math.BigDecimal

data class PackagingCostInput(val name: String,
                              val description: String?,
                              val itemsPerSet: Int? = 0,
                              val cost: BigDecimal? = BigDecimal.ZERO)
