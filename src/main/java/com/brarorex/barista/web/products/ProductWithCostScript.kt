/*
 * Pairs a product with an optional cost estimation script and reports the product's id as its own,
 * so the pair can be used wherever an Identifiable<Long> is expected.
 */
package com.brarorex.barista.web.products

import com.brarorex.barista.domain.cost.CostEstimationScript
import com.brarorex.barista.domain.product.Product

import org.springframework.hateoas.Identifiable

data class ProductWithCostScript(
    val product: Product,
    val costEstimationScript: CostEstimationScript? = null
) : Identifiable<Long> {

    override fun getId() = product.id
}
