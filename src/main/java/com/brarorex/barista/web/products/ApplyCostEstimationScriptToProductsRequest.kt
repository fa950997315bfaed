/*
 * JSON body naming a script and the product ids it applies to.
 */
package com.brarorex.barista.web.products

data class ApplyCostEstimationScriptToProductsRequest(
    val costEstimationScriptId: Long? = null,
    val productIds: List<Long>
)
