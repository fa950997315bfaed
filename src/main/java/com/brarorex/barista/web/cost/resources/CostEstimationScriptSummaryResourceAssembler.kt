/*
 * A Spring component that assembles the content-free summary resource, with links pointing at the
 * same controller as the full assembler.
 */
package com.brarorex.barista.web.cost.resources

import com.brarorex.barista.domain.cost.CostEstimationScript
import com.brarorex.barista.web.cost.CostEstimationScriptController
import org.springframework.hateoas.mvc.IdentifiableResourceAssemblerSupport
import org.springframework.stereotype.Component

@Component
class CostEstimationScriptSummaryResourceAssembler : IdentifiableResourceAssemblerSupport<CostEstimationScript, CostEstimationScriptSummaryResource>(
        CostEstimationScriptController::class.java,
        CostEstimationScriptSummaryResource::class.java) {

    /**
     * The summary resource has no no-argument constructor, so it is built directly from the
     * entity.
     */
    override fun instantiateResource(entity: CostEstimationScript) = CostEstimationScriptSummaryResource(entity)
    override fun toResource(entity: CostEstimationScript): CostEstimationScriptSummaryResource = createResource(entity)
}
