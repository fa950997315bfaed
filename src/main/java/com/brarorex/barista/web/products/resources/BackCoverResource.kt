/*
 * Wraps a back cover definition as a HAL resource whose only serialized content is its options
 * list, each entry turned into a BackCoverOptionResource in the definition's order.
 */
package com.brarorex.barista.web.products.resources

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.base.MoreObjects
import com.brarorex.barista.domain.product.attributes.BackCoverDefinition
import org.springframework.hateoas.ResourceSupport
import org.springframework.hateoas.core.Relation

/**
 * Sets the relation name used when HAL output embeds this resource.
 */
@Relation(value = "backCover")
class BackCoverResource(entity: BackCoverDefinition) : ResourceSupport() {

    @JsonProperty
    private val options = entity.options.map {
        BackCoverOptionResource(it)
    }

    override fun toString(): String {
        return MoreObjects.toStringHelper(this)
                .add("options", options)
                .toString()
    }
}
