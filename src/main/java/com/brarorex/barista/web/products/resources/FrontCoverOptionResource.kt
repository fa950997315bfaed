/*
 * Builds the JSON view of one front cover option, with its name, description, image URL and
 * whether the cover is printable, all read from the entity when constructed.
 */
package com.brarorex.barista.web.products.resources

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.base.MoreObjects
import com.brarorex.barista.domain.product.attributes.FrontCoverOption
import com.brarorex.barista.web.products.ProductsImagesController
import org.springframework.hateoas.ResourceSupport
import org.springframework.hateoas.mvc.ControllerLinkBuilder

class FrontCoverOptionResource(entity: FrontCoverOption) : ResourceSupport() {

    @JsonProperty
    private val name = entity.name

    @JsonProperty
    private val description = entity.description

    /**
     * An image name is appended as a path segment to the products images controller's URL, taken
     * from the current request; a missing image gives null.
     */
    @JsonProperty
    private val image = if (entity.image != null) {
        ControllerLinkBuilder.linkTo(ProductsImagesController::class.java).slash(entity.image).toString()
    } else {
        null
    }

    /**
     * Read from the entity's isPrintable accessor and written under the key printable.
     */
    @JsonProperty
    private val printable = entity.isPrintable

    override fun toString(): String {
        return MoreObjects.toStringHelper(this)
                .add("name", name)
                .add("description", description)
                .add("image", image)
                .add("printable", printable)
                .toString()
    }
}
