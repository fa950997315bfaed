/*
 * Presents one option of a binding attribute as a HAL resource with its name, description and an
 * absolute image URL. BindingAttributeResource builds one of these for each of its options.
 */
package com.brarorex.barista.web.products.resources

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.base.MoreObjects
import com.brarorex.barista.domain.product.attributes.BindingAttributeOption
import com.brarorex.barista.web.products.ProductsImagesController
import org.springframework.hateoas.ResourceSupport
import org.springframework.hateoas.mvc.ControllerLinkBuilder

class BindingAttributeOptionResource(entity: BindingAttributeOption) : ResourceSupport() {

    @JsonProperty
    private val name = entity.name

    /**
     * The URL joins the products images controller's base path, resolved against the current
     * request, with the raw image name as one extra path segment. Without an image the field is
     * null rather than a bare base URL.
     */
    @JsonProperty
    private val image = if (entity.image != null) {
        ControllerLinkBuilder.linkTo(ProductsImagesController::class.java).slash(entity.image).toString()
    } else {
        null
    }

    @JsonProperty
    private val description = entity.description

    override fun toString(): String {
        return MoreObjects.toStringHelper(this)
                .add("name", name)
                .add("image", image)
                .add("description", description)
                .toString()
    }
}
