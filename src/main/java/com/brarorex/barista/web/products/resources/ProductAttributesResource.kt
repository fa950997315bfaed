/*
 * Builds the JSON view of a product's attributes for one caller. Plain definitions such as due,
 * copies, color, paper stock, proof and material go out as the domain objects themselves.
 * Option-style attributes are wrapped in resource types: SimpleOptionsResource in turn wraps each
 * option in SimpleOptionResource, which adds an image link. Each field stays null when its domain
 * attribute is null. The operator-only custom attribute also depends on the principal's role, so
 * the same product can render differently for operators and for other users.
 */
package com.brarorex.barista.web.products.resources

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.base.MoreObjects
import com.brarorex.barista.domain.product.ProductAttributes
import com.brarorex.barista.domain.product.attributes.ColorDefinition
import com.brarorex.barista.domain.product.attributes.CopiesDefinition
import com.brarorex.barista.domain.product.attributes.DueDefinition
import com.brarorex.barista.domain.product.attributes.MaterialDefinition
import com.brarorex.barista.domain.product.attributes.PaperStockDefinition
import com.brarorex.barista.domain.product.attributes.PrintOnBothSidesDefinition
import com.brarorex.barista.domain.product.attributes.ProofRequiredDefinition
import com.brarorex.barista.security.BaristaPrincipal
import com.brarorex.barista.security.BaristaRoles
import org.springframework.hateoas.ResourceSupport

class ProductAttributesResource(attributes: ProductAttributes, principal: BaristaPrincipal): ResourceSupport() {

    @JsonProperty
    private val due: DueDefinition?

    @JsonProperty
    private val copies: CopiesDefinition?

    @JsonProperty
    private val color: ColorDefinition?

    @JsonProperty
    private val printOnBothSides: PrintOnBothSidesDefinition?

    @JsonProperty
    private val paperStock: PaperStockDefinition?

    @JsonProperty
    private val collating: SimpleOptionsResource?

    @JsonProperty
    private val frontCover: FrontCoverResource?

    @JsonProperty
    private val backCover: BackCoverResource?

    @JsonProperty
    private val binding: BindingResource?

    @JsonProperty
    private val cutting: SimpleOptionsResource?

    @JsonProperty
    private val holePunching: SimpleOptionsResource?

    @JsonProperty
    private val folding: SimpleOptionsResource?

    @JsonProperty
    private val packaging: PackagingResource?

    @JsonProperty
    private val laminating: SimpleOptionsResource?

    @JsonProperty
    private val proofRequired: ProofRequiredDefinition?

    @JsonProperty
    private val material: MaterialDefinition?

    @JsonProperty
    private val custom: CustomDefinitionResource?

    @JsonProperty
    private val customOperatorOnly: CustomDefinitionResource?

    init {
        // Definition types are passed through by reference, so their own Jackson mapping decides
        // how they look in the JSON.
        this.due = attributes.due
        this.copies = attributes.copies
        this.color = attributes.color
        this.printOnBothSides = attributes.printOnBothSides
        this.paperStock = attributes.paperStock
        // ?.let keeps a null domain attribute null and otherwise wraps it. Collating, cutting,
        // hole punching, folding and laminating all share the SimpleOptionsResource shape.
        this.collating = attributes.collating?.let { SimpleOptionsResource(it) }
        this.frontCover = attributes.frontCover?.let { FrontCoverResource(it) }
        this.backCover = attributes.backCover?.let { BackCoverResource(it) }
        this.binding = attributes.binding?.let { BindingResource(it) }
        this.cutting = attributes.cutting?.let { SimpleOptionsResource(it) }
        this.holePunching = attributes.holePunching?.let { SimpleOptionsResource(it) }
        this.folding = attributes.folding?.let { SimpleOptionsResource(it) }
        this.packaging = attributes.packaging?.let { PackagingResource(it) }
        this.laminating = attributes.laminating?.let { SimpleOptionsResource(it) }
        this.proofRequired = attributes.proofRequired
        this.material = attributes.material
        this.custom = attributes.custom?.let { CustomDefinitionResource(it) }
        // The value goes through customOperatorOnly so the role is checked before anything is
        // wrapped; for a non-operator this field is null even when the product defines it.
        this.customOperatorOnly = customOperatorOnly(attributes, principal)
    }

    // Operator-only custom attributes are exposed to operators only
    private fun customOperatorOnly(attributes: ProductAttributes, principal: BaristaPrincipal): CustomDefinitionResource? {
        // The role check comes first, so a non-operator gets null without
        // attributes.customOperatorOnly being read. An operator gets null only when the product
        // has no such attribute.
        return if (!principal.isInRole(BaristaRoles.OPERATOR)) null else
            attributes.customOperatorOnly?.let { CustomDefinitionResource(it) }
    }


    /**
     * Lists every serialized field in declaration order through Guava's helper; a newly added
     * field must also be added here to show up in logs.
     */
    override fun toString(): String {
        return MoreObjects.toStringHelper(this)
                .add("due", due)
                .add("copies", copies)
                .add("color", color)
                .add("printOnBothSides", printOnBothSides)
                .add("paperStock", paperStock)
                .add("collating", collating)
                .add("frontCover", frontCover)
                .add("backCover", backCover)
                .add("binding", binding)
                .add("cutting", cutting)
                .add("holePunching", holePunching)
                .add("folding", folding)
                .add("packaging", packaging)
                .add("laminating", laminating)
                .add("proofRequired", proofRequired)
                .add("material", material)
                .add("custom", custom)
                .add("customOperatorOnly", customOperatorOnly)
                .toString()
    }
}
