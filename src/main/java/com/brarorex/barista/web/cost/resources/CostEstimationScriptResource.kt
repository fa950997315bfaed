/*
 * Builds a HATEOAS resource from a CostEstimationScript by reading its id, name, content,
 * description and last-modified value once, in the constructor. The assembler then adds the self
 * link.
 */
package com.brarorex.barista.web.cost.resources

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.base.MoreObjects
import com.brarorex.barista.domain.cost.CostEstimationScript
import org.springframework.hateoas.ResourceSupport
import org.springframework.hateoas.core.Relation

/**
 * When rendered as HAL, one item appears under costEstimationScript and a list under
 * costEstimationScripts.
 */
@Relation(value = "costEstimationScript", collectionRelation = "costEstimationScripts")
class CostEstimationScriptResource(entity: CostEstimationScript) : ResourceSupport() {

    /**
     * The fields are private, so JsonProperty is what makes Jackson write them into the response
     * body.
     */
    @JsonProperty
    private val id = entity.id

    @JsonProperty
    private val name = entity.name

    @JsonProperty
    private val content = entity.content

    @JsonProperty
    private val description = entity.description

    @JsonProperty
    private val lastModified = entity.lastModified

    /**
     * The output includes the full script content.
     */
    override fun toString(): String {
        return MoreObjects
                .toStringHelper(this)
                .add("id", id)
                .add("name", name)
                .add("content", content)
                .add("description", description)
                .add("lastModified", lastModified)
                .toString()
    }
}
