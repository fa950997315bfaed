/*
 * A Spring component that turns a CostEstimationScript into the full resource. The base class is
 * given the controller class to build links against and the resource type to produce.
 */
package com.brarorex.barista.web.cost.resources

import com.brarorex.barista.domain.cost.CostEstimationScript
import com.brarorex.barista.web.cost.CostEstimationScriptController
import org.springframework.hateoas.mvc.IdentifiableResourceAssemblerSupport
import org.springframework.stereotype.Component

@Component
class CostEstimationScriptResourceAssembler : IdentifiableResourceAssemblerSupport<CostEstimationScript, CostEstimationScriptResource>(
        CostEstimationScriptController::class.java,
        CostEstimationScriptResource::class.java) {

    /**
     * Overridden because the resource's only constructor takes the entity, so it cannot be created
     * without arguments.
     */
    override fun instantiateResource(entity: CostEstimationScript) = CostEstimationScriptResource(entity)
    /**
     * createResource calls instantiateResource and adds a self link built from the entity id.
     */
    override fun toResource(entity: CostEstimationScript): CostEstimationScriptResource = createResource(entity)
}
