/*
 * Holds a product's optional print-job attribute definitions and builds them from JSON. Jackson
 * deserializes through the companion factory `of` rather than the constructor. That factory runs
 * due, copies, color and printOnBothSides through each definition's own nullIfNotVisible and
 * stores the other attributes unchanged. Every attribute is nullable with a null default, so a key
 * missing from the input leaves that attribute null.
 */
package com.brarorex.barista.domain.product

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import com.brarorex.barista.domain.product.attributes.BackCoverDefinition
import com.brarorex.barista.domain.product.attributes.BindingDefinition
import com.brarorex.barista.domain.product.attributes.ColorDefinition
import com.brarorex.barista.domain.product.attributes.CopiesDefinition
import com.brarorex.barista.domain.product.attributes.CustomDefinition
import com.brarorex.barista.domain.product.attributes.DueDefinition
import com.brarorex.barista.domain.product.attributes.FrontCoverDefinition
import com.brarorex.barista.domain.product.attributes.MaterialDefinition
import com.brarorex.barista.domain.product.attributes.PackagingDefinition
import com.brarorex.barista.domain.product.attributes.PaperStockDefinition
import com.brarorex.barista.domain.product.attributes.PrintOnBothSidesDefinition
import com.brarorex.barista.domain.product.attributes.ProofRequiredDefinition
import com.brarorex.barista.domain.product.attributes.SimpleOptionsDefinition


/**
 * Direct calls to this primary constructor store each value as given; only `of` applies the
 * nullIfNotVisible step, so code building instances here bypasses it. Collating, cutting, hole
 * punching, folding and laminating share SimpleOptionsDefinition, and custom and
 * customOperatorOnly share CustomDefinition, so only the field a value sits in tells them apart.
 */
data class ProductAttributes(
    val due: DueDefinition? = null,
    val copies: CopiesDefinition? = null,
    val color: ColorDefinition? = null,
    val printOnBothSides: PrintOnBothSidesDefinition? = null,
    val paperStock: PaperStockDefinition? = null,
    val collating: SimpleOptionsDefinition? = null,
    val frontCover: FrontCoverDefinition? = null,
    val backCover: BackCoverDefinition? = null,
    val binding: BindingDefinition? = null,
    val cutting: SimpleOptionsDefinition? = null,
    val holePunching: SimpleOptionsDefinition? = null,
    val folding: SimpleOptionsDefinition? = null,
    val packaging: PackagingDefinition? = null,

    val laminating: SimpleOptionsDefinition? = null,
    val proofRequired: ProofRequiredDefinition? = null,

    val material: MaterialDefinition? = null,

    val custom: CustomDefinition? = null,
    val customOperatorOnly: CustomDefinition? = null
) {
    /**
     * Holds the deserialization entry point, so the JSON mapping and the visibility filtering live
     * in one place beside the data class.
     */
    companion object {

        @JsonCreator
        @JvmStatic
        fun of(
            due: DueDefinition? = null,
            copies: CopiesDefinition? = null,
            @JsonProperty("printColor") color: ColorDefinition? = null,
            @JsonProperty("singleOrDoubleSided") printOnBothSides: PrintOnBothSidesDefinition? = null,
            paperStock: PaperStockDefinition? = null,
            collating: SimpleOptionsDefinition? = null,
            frontCover: FrontCoverDefinition? = null,
            backCover: BackCoverDefinition? = null,
            binding: BindingDefinition? = null,
            cutting: SimpleOptionsDefinition? = null,
            holePunching: SimpleOptionsDefinition? = null,
            folding: SimpleOptionsDefinition? = null,
            packaging: PackagingDefinition? = null,
            laminating: SimpleOptionsDefinition? = null,
            proofRequired: ProofRequiredDefinition? = null,

            material: MaterialDefinition? = null,

            custom: CustomDefinition? = null,
            customOperatorOnly: CustomDefinition? = null
        ): ProductAttributes =
            ProductAttributes(
                due = DueDefinition.nullIfNotVisible(due),
                copies = CopiesDefinition.nullIfNotVisible(copies),
                color = ColorDefinition.nullIfNotVisible(color),
                printOnBothSides = PrintOnBothSidesDefinition.nullIfNotVisible(printOnBothSides),
                paperStock = paperStock,
                collating = collating,
                frontCover = frontCover,
                backCover = backCover,
                binding = binding,
                cutting = cutting,
                holePunching = holePunching,
                folding = folding,
                packaging = packaging,
                laminating = laminating,
                proofRequired = proofRequired,

                material = material,

                custom = custom,
                customOperatorOnly = customOperatorOnly
            )
    }
}
