/*
 * Builds the input that a cost estimate is computed from. The secondary constructor takes an
 * estimate request, the product it names and a chosen delivery option. It copies the plain request
 * values across and replaces each chosen option with the matching option defined on the product,
 * so prices and descriptions come from the product rather than the request. Any option is null if
 * the request omits it, the product does not define it, or no product option matches it. Such
 * selections drop out of the estimate without an error.
 */
package com.brarorex.barista.domain.cost

import com.brarorex.barista.domain.deliveryoption.DeliveryOption
import com.brarorex.barista.domain.product.Product
import com.brarorex.barista.domain.product.attributes.BackCoverOption
import com.brarorex.barista.domain.product.attributes.MaterialOption
import com.brarorex.barista.domain.product.attributes.PaperStockOption
import com.brarorex.barista.domain.product.attributes.ProofRequiredOption
import com.brarorex.barista.domain.product.attributes.SimpleOption
import com.brarorex.barista.web.cost.EstimateCostRequest
import com.brarorex.barista.web.orders.requests.dto.ColorDTO
import com.brarorex.barista.web.orders.requests.dto.CopiesDTO
import com.brarorex.barista.web.orders.requests.dto.PageMetadataDTO
import com.brarorex.barista.web.orders.requests.dto.PrintOnBothSidesDTO

import java.time.Instant

/**
 * All fields except productName and created are nullable and default to null, so an instance can
 * also be built directly with only the selections that matter.
 */
data class CostEstimationInput(
    val productName: String,
    val deliveryOption: DeliveryOption? = null,
    val created: Instant,
    val due: Instant? = null,
    val copies: CopiesDTO? = null,
    val color: ColorDTO? = null,
    val printOnBothSides: PrintOnBothSidesDTO? = null,
    val paperStock: PaperStockOption? = null,
    val collating: SimpleOption? = null,
    val frontCover: FrontCoverCostInput? = null,
    val backCover: BackCoverOption? = null,
    val binding: BindingCostInput? = null,
    val cutting: SimpleOption? = null,
    val holePunching: SimpleOption? = null,
    val folding: SimpleOption? = null,
    val packaging: PackagingCostInput? = null,
    val laminating: SimpleOption? = null,
    val proofRequired: ProofRequiredOption? = null,
    val material: MaterialOption? = null,
    val custom: CustomCostInput? = null,
    val customOperatorOnly: CustomCostInput? = null,
    val pages: PageMetadataDTO? = null
) {
    /**
     * Resolves the options selected in the request against the option definitions of the product.
     */
    constructor(request: EstimateCostRequest, product: Product, deliveryOption: DeliveryOption) : this(
        productName = product.name,
        deliveryOption = deliveryOption,
        created = request.created!!,
        due = request.due,

        copies = request.copies,
        color = request.color,
        printOnBothSides = request.printOnBothSides,

        paperStock = request.paperStock?.let { paperStock ->
            product.attributes?.paperStock?.options?.run {
                // A paper stock matches only when size, type and color all equal the request's
                // values. find returns the first such option, so duplicates in the product
                // definition resolve to the earliest one.
                find { it.size == paperStock.size && it.type == paperStock.type && it.color == paperStock.color }
            }
        },
        collating = request.collating?.let { collating ->
            product.attributes?.collating?.options?.run {
                // Collating is matched by name alone, and so are cutting, hole punching, folding,
                // laminating, proof and back cover below.
                find { it.name == collating.name }
            }
        },

        frontCover = request.frontCover?.let { frontCover ->
            product.attributes?.frontCover?.options?.run {
                // Name, description and cost come from the product's option. printOnCover is the
                // only value taken from the request, so a client cannot set its own price.
                find { it.name == frontCover.name }?.let {
                    FrontCoverCostInput(
                        name = it.name,
                        description = it.description,
                        printOnCover = request.frontCover.printOnCover,
                        cost = it.cost
                    )
                }
            }
        },
        backCover = request.backCover?.let { backCover ->
            product.attributes?.backCover?.options?.run {
                find { it.name == backCover.name }
            }
        },
        binding = request.binding?.let { binding ->
            product.attributes?.binding?.let { bindingDefinition ->
                BindingCostInput(bindingDefinition, binding)
            }
        },
        cutting = request.cutting?.let { chosenOp ->
            product.attributes?.cutting?.options?.run {
                find { it.name == chosenOp.name }
            }
        },
        holePunching = request.holePunching?.let { chosenOp ->
            product.attributes?.holePunching?.options?.run {
                find { it.name == chosenOp.name }
            }
        },
        folding = request.folding?.let { chosenOp ->
            product.attributes?.folding?.options?.run {
                find { it.name == chosenOp.name }
            }
        },
        packaging = request.packaging?.let { packaging ->
            product.attributes?.packaging?.options?.run {
                // As with the front cover, the cost comes from the product, and only itemsPerSet
                // is carried over from the request.
                find { it.name == packaging.name }?.let {
                    PackagingCostInput(
                        name = it.name,
                        description = it.description,
                        itemsPerSet = request.packaging.itemsPerSet,
                        cost = it.cost
                    )
                }
            }
        },
        laminating = request.laminating?.let { laminating ->
            product.attributes?.laminating?.options?.run {
                find { it.name == laminating.name }
            }
        },
        proofRequired = request.proofRequired?.let { proofRequired ->
            product.attributes?.proofRequired?.options?.run {
                find { it.name == proofRequired.name }
            }
        },
        material = request.material?.let { selectedMaterial ->
            val options = product.attributes?.material?.options
            // Without a requested color, the first option with the matching name is taken,
            // whatever its color. For example, a name offered in two colors resolves to whichever
            // color is listed first.
            if (selectedMaterial.colorName == null) {
                options?.find { it.name == selectedMaterial.name }
            } else {
                // With a color requested, both the name and the color name must match. An option
                // whose color is null never matches here, and a mismatch leaves material null.
                options?.find { it.name == selectedMaterial.name && it.color?.name == selectedMaterial.colorName }
            }
        },

        custom = request.custom?.let { custom ->
            product.attributes?.custom?.let { customDef ->
                CustomCostInput(customDef, custom)
            }
        },
        customOperatorOnly = request.customOperatorOnly?.let { custom ->
            product.attributes?.customOperatorOnly?.let { customDef ->
                CustomCostInput(customDef, custom)
            }
        },
        pages = request.pages
    )
}
