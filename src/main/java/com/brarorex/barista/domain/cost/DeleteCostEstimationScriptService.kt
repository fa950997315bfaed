/*
 * Deletes a cost estimation script only when no product refers to it. Otherwise it throws
 * ScriptAssignedToProduct and deletes nothing.
 */
package com.brarorex.barista.domain.cost

import com.brarorex.barista.domain.product.ProductRepository

import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional

@Service
class DeleteCostEstimationScriptService(private val productRepository: ProductRepository, private val repository: CostEstimationScriptRepository) {
    @Transactional
    operator fun invoke(id: Long) {
        // The check and the delete run in the same transaction.
        if (productRepository.existsByCostEstimationScriptId(id))
            throw ScriptAssignedToProduct()
        repository.deleteById(id)
    }

    class ScriptAssignedToProduct : RuntimeException()
}
