/*
 * JSON view of a product paired with its optional cost estimation script, with each field read
 * once at construction and exposed by @JsonProperty. The id comes from the wrapper, which takes it
 * from the product. Every other field except the script is read from the wrapped Product, and the
 * script is shown only in summary form.
 */
package com.brarorex.barista.web.products

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.base.MoreObjects
import com.brarorex.barista.security.BaristaPrincipal
import com.brarorex.barista.web.cost.resources.CostEstimationScriptSummaryResource
import com.brarorex.barista.web.products.resources.ProductAttributesResource

import org.springframework.hateoas.ResourceSupport
import org.springframework.hateoas.core.Relation

@Relation(value = "product", collectionRelation = "products")
class ProductResource(entity: ProductWithCostScript, principal: BaristaPrincipal) : ResourceSupport() {

    @JsonProperty
    private val id = entity.id

    @JsonProperty
    private val name = entity.product.name

    @JsonProperty
    private val description = entity.product.description

    @JsonProperty
    private val productVisibility = entity.product.productVisibility

    @JsonProperty
    private val orderAttachments = entity.product.orderAttachments

    /**
     * Null attributes stay null rather than becoming an empty resource; the principal is handed on
     * so the attributes view is built for the current caller.
     */
    @JsonProperty
    private val attributes = entity.product.attributes?.let { ProductAttributesResource(it, principal) }

    @JsonProperty
    private val example = entity.product.example

    /**
     * A product without a script serializes costEstimationScript as null.
     */
    @JsonProperty
    private val costEstimationScript = entity.costEstimationScript?.let { CostEstimationScriptSummaryResource(it) }

    override fun toString(): String =
            MoreObjects.toStringHelper(this)
                    .add("id", id)
                    .add("name", name)
                    .add("description", description)
                    .add("productVisibility", productVisibility)
                    .add("orderAttachments", orderAttachments)
                    .add("attributes", attributes)
                    .add("example", example)
                    .add("costEstimationScript", costEstimationScript)
                    .toString()
}
