/*
 * Represents one binding option with its name, description, image URL and optional nested
 * attributes. It sits inside BindingResource and holds BindingAttributeResource objects, so
 * building it builds the whole option subtree at once. The four fields are declared without values
 * and all are assigned in the init block.
 */
package com.brarorex.barista.web.products.resources

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.base.MoreObjects
import com.brarorex.barista.domain.product.attributes.BindingOption
import com.brarorex.barista.web.products.ProductsImagesController
import org.springframework.hateoas.ResourceSupport
import org.springframework.hateoas.mvc.ControllerLinkBuilder

class BindingOptionResource(entity: BindingOption) : ResourceSupport() {

    @JsonProperty
    private val name: String?

    @JsonProperty
    private val description: String?

    @JsonProperty
    private val image: String?

    @JsonProperty
    private val subAttributes: List<BindingAttributeResource>?


    init {
        this.name = entity.name
        this.description = entity.description
        // A present image name is appended to the products images controller's URL taken from the
        // current request; otherwise the field is null.
        this.image = when {
            entity.image != null -> ControllerLinkBuilder
                    .linkTo(ProductsImagesController::class.java)
                    .slash(entity.image).toString()
            else -> null
        }
        // Null attributes stay null instead of becoming an empty list, so output keeps apart an
        // option with no attribute data from one whose attribute list is empty.
        this.subAttributes = when {
            entity.attributes != null -> entity
                    .attributes
                    .map { BindingAttributeResource(it) }
            else -> null
        }
    }


    override fun toString(): String {
        return MoreObjects.toStringHelper(this)
                .add("name", name)
                .add("image", image)
                .add("description", description)
                .add("subAttributes", subAttributes)
                .toString()
    }
}
