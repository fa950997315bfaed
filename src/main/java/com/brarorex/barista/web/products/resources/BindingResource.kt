/*
 * Wraps a binding definition as a HAL resource holding its options, each converted to a
 * BindingOptionResource, which in turn expands any sub-attributes.
 */
package com.brarorex.barista.web.products.resources

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.base.MoreObjects
import com.brarorex.barista.domain.product.attributes.BindingDefinition
import org.springframework.hateoas.ResourceSupport
import org.springframework.hateoas.core.Relation

/**
 * Names the relation "binding" for use when HAL output embeds this resource.
 */
@Relation(value = "binding")
class BindingResource(entity: BindingDefinition) : ResourceSupport() {

    @JsonProperty
    private val options = entity.options.map {
        BindingOptionResource(it)
    }

    override fun toString(): String {
        return MoreObjects.toStringHelper(this)
                .add("options", options)
                .toString()
    }
}
