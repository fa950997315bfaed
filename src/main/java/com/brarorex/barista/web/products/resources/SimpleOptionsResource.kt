/*
 * Wraps a simple-options definition for JSON output, turning each domain option into a
 * SimpleOptionResource with its name, description and image link.
 */
package com.brarorex.barista.web.products.resources

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.base.MoreObjects
import com.brarorex.barista.domain.product.attributes.SimpleOptionsDefinition
import org.springframework.hateoas.ResourceSupport

class SimpleOptionsResource(entity: SimpleOptionsDefinition): ResourceSupport() {

    @JsonProperty
    private val options: List<SimpleOptionResource>

    init {
        // map keeps the definition's option order, and an empty option list yields an empty list
        // rather than null.
        this.options = entity.options.map { SimpleOptionResource(it) }
    }

    override fun toString(): String {
        return MoreObjects.toStringHelper(this)
                .add("options", options)
                .toString()
    }
}
