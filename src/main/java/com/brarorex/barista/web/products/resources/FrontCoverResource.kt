/*
 * Exposes a front cover definition as a HAL resource whose content is its options list, with each
 * option mapped to a FrontCoverOptionResource in the same order.
 */
package com.brarorex.barista.web.products.resources

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.base.MoreObjects
import com.brarorex.barista.domain.product.attributes.FrontCoverDefinition
import org.springframework.hateoas.ResourceSupport
import org.springframework.hateoas.core.Relation

/**
 * Sets the relation name "frontCover", used when this resource is embedded in HAL output.
 */
@Relation(value = "frontCover")
class FrontCoverResource(entity: FrontCoverDefinition) : ResourceSupport() {


    @JsonProperty
    private val options = entity.options.map {
        FrontCoverOptionResource(it)
    }

    override fun toString(): String {
        return MoreObjects.toStringHelper(this)
                .add("options", options)
                .toString()
    }

}
