/*
 * Builds a resource from a CostEstimationScript like the full one, but without the script content.
 * It keeps id, name, description and last-modified value.
 */
package com.brarorex.barista.web.cost.resources

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.base.MoreObjects
import com.brarorex.barista.domain.cost.CostEstimationScript
import org.springframework.hateoas.ResourceSupport
import org.springframework.hateoas.core.Relation

/**
 * Uses the same relation names as the full resource, so HAL clients find either shape under the
 * same keys.
 */
@Relation(value = "costEstimationScript", collectionRelation = "costEstimationScripts")
class CostEstimationScriptSummaryResource(entity: CostEstimationScript) : ResourceSupport() {

    @JsonProperty
    private val id = entity.id

    @JsonProperty
    private val name = entity.name

    @JsonProperty
    private val description = entity.description

    @JsonProperty
    private val lastModified = entity.lastModified

    /**
     * Unlike the full resource's output, this leaves the script content out.
     */
    override fun toString(): String {
        return MoreObjects.toStringHelper(this)
                .add("id", id)
                .add("name", name)
                .add("description", description)
                .add("lastModified", lastModified)
                .toString()
    }
}
