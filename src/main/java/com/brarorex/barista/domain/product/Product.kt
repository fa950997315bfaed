/*
 * Models a product whose identity is its name, compared without regard to case, and builds one
 * from JSON through a factory that validates the name, normalises the image and fills in
 * attachments. The factory never sets id or example, so those keep their defaults.
 */
package com.brarorex.barista.domain.product

import com.fasterxml.jackson.annotation.JsonCreator
import com.brarorex.barista.domain.product.attributes.AttributeValidator
import java.util.Objects

data class Product(
    var id: Long? = null,
    val name: String,
    val description: String = "",
    val image: String? = null,
    val productVisibility: ProductVisibility = ProductVisibility.PUBLISHED,
    val orderAttachments: OrderAttachments = OrderAttachments(),
    val attributes: ProductAttributes? = null,
    val example: Boolean = false
) {

    /**
     * Equality ignores every field but the name, id included, so "Latte" equals "latte"; a
     * non-Product gives false.
     */
    override fun equals(other: Any?): Boolean {
        return this.name.toLowerCase() == (other as? Product)?.name?.toLowerCase()
    }

    /**
     * Hashes the same lower-cased name, keeping it consistent with equals.
     */
    override fun hashCode(): Int {
        return Objects.hash(this.name.toLowerCase())
    }

    companion object {
        @JsonCreator
        @JvmStatic
        fun of(
            name: String,
            image: String? = null,
            productVisibility: ProductVisibility = ProductVisibility.PUBLISHED,
            allowPhysicalDocument: Boolean? = null,
            orderAttachments: OrderAttachments? = null,
            attributes: ProductAttributes? = null
        ): Product {
            AttributeValidator.validateText("Product name", name)
            return Product(
                name = name,
                description = "",
                // a blank or missing image is stored as null
                image = image.orEmpty().trimEnd().let { if (it.isEmpty()) null else it },
                productVisibility = productVisibility,
                orderAttachments = orderAttachments(orderAttachments, allowPhysicalDocument),
                attributes = attributes
            )
        }
    }
}

const val DEFAULT_IMAGE_NAME = "product-default.svg"
/**
 * A supplied OrderAttachments wins and allowPhysicalDocument is then ignored; otherwise the flag
 * sets physicalCopyEnabled, with null meaning false.
 */
private fun orderAttachments(orderAttachments: OrderAttachments?, allowPhysicalDocument: Boolean?) =
    orderAttachments ?: OrderAttachments(
        physicalCopyEnabled = allowPhysicalDocument ?: false,
    )
