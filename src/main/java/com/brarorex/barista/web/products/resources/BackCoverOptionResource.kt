/*
 * Builds the JSON view of one back cover option, reading its name, description and image from the
 * entity once, at construction time.
 */
package com.brarorex.barista.web.products.resources

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.base.MoreObjects
import com.brarorex.barista.domain.product.attributes.BackCoverOption
import com.brarorex.barista.web.products.ProductsImagesController
import org.springframework.hateoas.ResourceSupport
import org.springframework.hateoas.mvc.ControllerLinkBuilder

class BackCoverOptionResource(entity: BackCoverOption) : ResourceSupport() {

    @JsonProperty
    private val name = entity.name

    @JsonProperty
    private val description = entity.description

    /**
     * A null image stays null. Otherwise, linkTo takes the products images controller's base URL
     * from the current request and slash appends the image name, so "x.png" becomes that base plus
     * "/x.png".
     */
    @JsonProperty
    private val image = if (entity.image != null) {
        ControllerLinkBuilder.linkTo(ProductsImagesController::class.java).slash(entity.image).toString()
    } else {
        null
    }

    override fun toString(): String {
        return MoreObjects.toStringHelper(this)
                .add("name", name)
                .add("description", description)
                .add("image", image)
                .toString()
    }
}
