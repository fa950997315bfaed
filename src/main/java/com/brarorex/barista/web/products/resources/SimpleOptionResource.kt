package com.brarorex.barista.web.products.resources

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.base.MoreObjects
import com.brarorex.barista.domain.product.attributes.SimpleOption
import com.brarorex.barista.web.products.ProductsImagesController
import org.springframework.hateoas.ResourceSupport
import org.springframework.hateoas.mvc.ControllerLinkBuilder

/**
 * One selectable option as exposed to clients, with its image given as a link rather than an id.
 */
class SimpleOptionResource(entity: SimpleOption) : ResourceSupport() {

    @JsonProperty
    private val name: String

    @JsonProperty
    private val description: String?

    @JsonProperty
    private val image: String?

    init {
        this.name = entity.name
        this.description = entity.description
        // The image stays null when the option has none. Otherwise the image file name is appended
        // to the ProductsImagesController link built from the current request.
        this.image =
                entity.image?.let { image ->
                    ControllerLinkBuilder.linkTo(ProductsImagesController::class.java).slash(image).toString()
                }
    }

    override fun toString(): String {
        return MoreObjects.toStringHelper(this)
                .add("name", name)
                .add("description", description)
                .add("image", image)
                .toString()
    }
}
