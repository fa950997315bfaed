/*
 * Sets a cost estimation script, or none, on each listed product in one transaction. Each product
 * is loaded, the script is checked against that product's room, and the product is saved. A
 * runtime exception for any id rolls back the products already updated.
 */
package com.brarorex.barista.domain.product

import com.brarorex.barista.domain.cost.CostEstimationScriptRepository
import com.brarorex.barista.web.products.ApplyCostEstimationScriptToProductsRequest
import javax.transaction.Transactional
import org.springframework.stereotype.Service

@Service
class ApplyCostEstimationScriptToProductsService(
    private val costEstimationScriptRepository: CostEstimationScriptRepository,
    private val productRepository: ProductRepository
) {
    @Transactional
    operator fun invoke(request: ApplyCostEstimationScriptToProductsRequest) {
        request.productIds.forEach { productId ->
            apply(request.costEstimationScriptId, productId)
        }
    }

    private fun apply(costEstimationScriptId: Long?, productId: Long) {
        val product = productRepository.findById(productId).orElseThrow { ProductNotFound() }

        // A null costEstimationScriptId skips the lookup, and null is passed to
        // updateCostEstimationScript.
        val costEstimationScript = costEstimationScriptId?.let {
            val result = costEstimationScriptRepository.findById(it).orElseThrow { CostEstimationScriptNotFound() }
            // A script with no room, or from a room other than the product's, is rejected as not
            // found.
            if (result.room == null || product.room.id != result.room.id) {
                throw CostEstimationScriptNotFound()
            }
            result
        }

        product.updateCostEstimationScript(costEstimationScript)
        productRepository.save(product)
    }

    class CostEstimationScriptNotFound : RuntimeException()
    class ProductNotFound : RuntimeException()
}
