/*
 * Converts a binding attribute definition into a resource holding its name, its description and
 * its options, each turned into a BindingAttributeOptionResource. BindingOptionResource creates
 * one of these for each attribute of a binding option.
 */
package com.brarorex.barista.web.products.resources

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.base.MoreObjects
import com.brarorex.barista.domain.product.attributes.BindingAttributeDefinition
import org.springframework.hateoas.ResourceSupport

class BindingAttributeResource(entity: BindingAttributeDefinition) : ResourceSupport() {


    @JsonProperty
    private val name = entity.name

    @JsonProperty
    private val description = entity.description

    /**
     * The mapping runs in the constructor, so every option's image link is resolved as soon as
     * this resource is made, in the definition's order.
     */
    @JsonProperty
    private val options = entity.options.map {
        BindingAttributeOptionResource(it)
    }


    override fun toString(): String {
        return MoreObjects.toStringHelper(this)
                .add("name", name)
                .add("description", description)
                .add("options", options)
                .toString()
    }
}
