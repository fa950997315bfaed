/*
 * Validates a modification request, loads the stored script by id, applies the request to it and
 * saves it, all inside one transaction.
 */
package com.brarorex.barista.domain.cost

import com.brarorex.barista.web.cost.ModifyCostEstimationScriptRequest
import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional

@Service
class ModifyCostEstimationScriptService(private val repository: CostEstimationScriptRepository) {

  @Transactional
  operator fun invoke(id: Long, request: ModifyCostEstimationScriptRequest): CostEstimationScript {
    request.validate()
    // An unknown id ends the call with CostEstimationScriptNotFound before anything is modified.
    val script = repository.findById(id)
        .orElseThrow { CostEstimationScriptNotFound("Cost estimation script not found with id = $id") }
    script.modify(request)
    return repository.save(script)
  }

  class CostEstimationScriptNotFound(message: String) : RuntimeException(message)
}
