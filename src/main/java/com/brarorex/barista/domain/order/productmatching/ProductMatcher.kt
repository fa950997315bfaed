/*
 * Decides whether an order's chosen attributes still fit the current definition of the product it
 * was placed for. ProductMatcher looks the product up by room and name, runs one match function
 * per attribute pair, and folds the per-attribute statuses with the plus operator into a single
 * ProductMatchingStatus. Each match function first compares presence: an order value with no
 * definition yields ATTRIBUTE_REMOVED, and a definition with no order value yields
 * ATTRIBUTE_ADDED. When both exist, most of them search the definition's options for the chosen
 * one, and the private matches helper compares two collections item by item for the binding and
 * custom checks.
 */
package com.brarorex.barista.domain.order.productmatching

import com.brarorex.barista.domain.order.Order
import com.brarorex.barista.domain.product.ImportedProductRepository
import org.springframework.stereotype.Service
import com.brarorex.barista.domain.order.attributes.Binding
import com.brarorex.barista.domain.order.attributes.Color
import com.brarorex.barista.domain.order.attributes.Copies
import com.brarorex.barista.domain.order.attributes.CustomBase
import com.brarorex.barista.domain.order.attributes.FrontCover
import com.brarorex.barista.domain.order.attributes.Material
import com.brarorex.barista.domain.order.attributes.Packaging
import com.brarorex.barista.domain.order.attributes.PaperStock
import com.brarorex.barista.domain.order.attributes.PrintOnBothSides
import com.brarorex.barista.domain.order.attributes.SimpleOption
import com.brarorex.barista.domain.order.productmatching.ProductMatchingStatus.NonMatchReason.ATTRIBUTE_ADDED
import com.brarorex.barista.domain.order.productmatching.ProductMatchingStatus.NonMatchReason.ATTRIBUTE_MODIFIED
import com.brarorex.barista.domain.order.productmatching.ProductMatchingStatus.NonMatchReason.ATTRIBUTE_REMOVED
import com.brarorex.barista.domain.order.productmatching.ProductMatchingStatus.NonMatchReason.OPTION_NO_LONGER_EXISTS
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
import java.time.Instant

/**
 * Spring service whose only dependency is the imported product repository; it keeps no state
 * between calls.
 */
@Service
class ProductMatcher(private val productRepository: ImportedProductRepository) {
    /**
     * Called as matcher(order); the result matches only if every attribute check matches,
     * otherwise it carries the union of all reasons found.
     */
    operator fun invoke(order: Order): ProductMatchingStatus {
        // A missing product short-circuits with PRODUCT_NO_LONGER_EXISTS, so no attribute reasons
        // are reported in that case.
        val product = productRepository.findOne(order.room.id, order.productName)
                ?: return doesNotMatch(ProductMatchingStatus.NonMatchReason.PRODUCT_NO_LONGER_EXISTS)

        // When the product has no attributes at all, every definition passed below is null, so
        // each attribute the order does set reports ATTRIBUTE_REMOVED. Collecting into a set
        // collapses equal results, e.g. many identical matching statuses become one, which leaves
        // the folded outcome unchanged because reasons are themselves a set. Custom is checked
        // twice with matchCustom, once for custom and once for customOperatorOnly.
        val statuses = setOf(
                matchDue(order.due, product.attributes?.due),
                matchCopies(order.copies, product.attributes?.copies),
                matchColor(order.color, product.attributes?.color),
                matchPrintOnBothSides(order.printOnBothSides, product.attributes?.printOnBothSides),
                matchPaperStock(order.paperStock, product.attributes?.paperStock),
                matchCollating(order.collating, product.attributes?.collating),
                matchFrontCover(order.frontCover, product.attributes?.frontCover),
                matchBackCover(order.backCover, product.attributes?.backCover),
                matchBinding(order.binding, product.attributes?.binding),
                matchCutting(order.cutting, product.attributes?.cutting),
                matchHolePunching(order.holePunching, product.attributes?.holePunching),
                matchFolding(order.folding, product.attributes?.folding),
                matchPackaging(order.packaging, product.attributes?.packaging),
                matchLaminating(order.laminating, product.attributes?.laminating),
                matchProofRequired(order.proofRequired, product.attributes?.proofRequired),
                matchMaterial(order.material, product.attributes?.material),
                matchCustom(order.custom, product.attributes?.custom),
                matchCustom(order.customOperatorOnly, product.attributes?.customOperatorOnly)
        )

        // The set always holds at least one element, so reduce never sees an empty collection;
        // folding order does not change the result because plus keeps any non-match and unions
        // reasons.
        return statuses.reduce { acc, matchingResult -> acc + matchingResult }
    }
}

/**
 * Matching status built from the defaults: matches is true and nonMatchReasons stays null.
 */
private fun matches(): ProductMatchingStatus = ProductMatchingStatus()

/**
 * Always builds a non-matching status with a one-element reason set, which plus relies on when it
 * unions the reasons of two non-matches.
 */
internal fun doesNotMatch(reason: ProductMatchingStatus.NonMatchReason) =
        ProductMatchingStatus(false, setOf(reason))

/**
 * Only presence is compared for the due date: any order instant fits any due definition, and both
 * absent also matches.
 */
fun matchDue(attribute: Instant?, definition: DueDefinition?): ProductMatchingStatus =
        when {
            attribute == null && definition != null -> doesNotMatch(ATTRIBUTE_ADDED)
            attribute != null && definition == null -> doesNotMatch(ATTRIBUTE_REMOVED)
            else -> matches()
        }

/**
 * As with matchDue, copies are checked only for presence; the order's count is not compared with
 * the definition.
 */
fun matchCopies(attribute: Copies?, definition: CopiesDefinition?): ProductMatchingStatus =
        when {
            attribute == null && definition != null -> doesNotMatch(ATTRIBUTE_ADDED)
            attribute != null && definition == null -> doesNotMatch(ATTRIBUTE_REMOVED)
            else -> matches()
        }

/**
 * Color is checked only for presence, not against any options of the definition.
 */
fun matchColor(attribute: Color?, definition: ColorDefinition?): ProductMatchingStatus =
        when {
            attribute == null && definition != null -> doesNotMatch(ATTRIBUTE_ADDED)
            attribute != null && definition == null -> doesNotMatch(ATTRIBUTE_REMOVED)
            else -> matches()
        }

/**
 * Printing on both sides is checked only for presence, in the same way as due, copies and color.
 */
fun matchPrintOnBothSides(attribute: PrintOnBothSides?, definition: PrintOnBothSidesDefinition?): ProductMatchingStatus =
        when {
            attribute == null && definition != null -> doesNotMatch(ATTRIBUTE_ADDED)
            attribute != null && definition == null -> doesNotMatch(ATTRIBUTE_REMOVED)
            else -> matches()
        }

/**
 * With both present, the chosen stock must equal a single option on size, color and type together;
 * e.g. a stock whose size and type exist but whose color only appears on another option yields
 * OPTION_NO_LONGER_EXISTS.
 */
fun matchPaperStock(attribute: PaperStock?, definition: PaperStockDefinition?): ProductMatchingStatus =
        when {
            attribute == null && definition == null -> matches()
            attribute == null && definition != null -> doesNotMatch(ATTRIBUTE_ADDED)
            attribute != null && definition == null -> doesNotMatch(ATTRIBUTE_REMOVED)
            else -> {
                // The !! assertions hold because the three cases above leave only the case where
                // both sides are non-null.
                val selected = definition!!.options.find {
                    it.size == attribute!!.size &&
                            it.color == attribute.color &&
                            it.type == attribute.type
                }
                if (selected != null) matches()
                else doesNotMatch(OPTION_NO_LONGER_EXISTS)
            }
        }

/**
 * Collating, cutting, hole punching, folding and laminating all delegate to matchSimpleOption,
 * which matches by option name only.
 */
fun matchCollating(attribute: SimpleOption?, definition: SimpleOptionsDefinition?): ProductMatchingStatus =
        matchSimpleOption(attribute, definition)

fun matchFrontCover(attribute: FrontCover?, definition: FrontCoverDefinition?): ProductMatchingStatus =
        when {
            attribute == null && definition == null -> matches()
            attribute == null && definition != null -> doesNotMatch(ATTRIBUTE_ADDED)
            attribute != null && definition == null -> doesNotMatch(ATTRIBUTE_REMOVED)
            else -> {
                // An option counts only if its name matches and its printability agrees with the
                // order: a printable option needs non-blank cover text, a non-printable one needs
                // the text to be null. Blank but non-null text therefore fits neither kind and
                // gives OPTION_NO_LONGER_EXISTS.
                val selected = definition!!.options.find {
                    it.name == attribute!!.name &&
                        ((it.isPrintable && !attribute.printOnCover.isNullOrBlank()) ||
                              (!it.isPrintable && attribute.printOnCover == null))
                }
                if (selected != null) matches()
                else doesNotMatch(OPTION_NO_LONGER_EXISTS)
            }
        }

/**
 * Back covers match by option name only, like matchSimpleOption but against a BackCoverDefinition.
 */
fun matchBackCover(attribute: SimpleOption?, definition: BackCoverDefinition?): ProductMatchingStatus =
        when {
            attribute == null && definition == null -> matches()
            attribute == null && definition != null -> doesNotMatch(ATTRIBUTE_ADDED)
            attribute != null && definition == null -> doesNotMatch(ATTRIBUTE_REMOVED)
            else -> {
                val selected = definition!!.options.find { it.name == attribute!!.name }
                if (selected != null) matches()
                else doesNotMatch(OPTION_NO_LONGER_EXISTS)
            }
        }

fun matchBinding(attribute: Binding?, definition: BindingDefinition?): ProductMatchingStatus =
        when {
            attribute == null && definition == null -> matches()
            attribute == null && definition != null -> doesNotMatch(ATTRIBUTE_ADDED)
            attribute != null && definition == null -> doesNotMatch(ATTRIBUTE_REMOVED)
            else -> {
                val selected = definition!!.options.find { it.name == attribute!!.name }
                if (selected != null) {
                    // Once the named option is found, its nested attributes are compared: counts
                    // must be equal and each order attribute needs a definition attribute of the
                    // same name whose option names include the chosen value. Both a missing option
                    // and a failed nested check report OPTION_NO_LONGER_EXISTS.
                    val attributesMatch = attribute!!.attributes.matches(selected.attributes) { a, d ->
                        a.name == d.name && d.options.map { it.name }.contains(a.value)
                    }
                    if (attributesMatch) matches()
                    else doesNotMatch(OPTION_NO_LONGER_EXISTS)
                }
                else doesNotMatch(OPTION_NO_LONGER_EXISTS)
            }
        }

fun matchCutting(attribute: SimpleOption?, definition: SimpleOptionsDefinition?): ProductMatchingStatus =
        matchSimpleOption(attribute, definition)

fun matchHolePunching(attribute: SimpleOption?, definition: SimpleOptionsDefinition?): ProductMatchingStatus =
        matchSimpleOption(attribute, definition)

fun matchFolding(attribute: SimpleOption?, definition: SimpleOptionsDefinition?): ProductMatchingStatus =
        matchSimpleOption(attribute, definition)

fun matchPackaging(attribute: Packaging?, definition: PackagingDefinition?): ProductMatchingStatus =
        when {
            attribute == null && definition == null -> matches()
            attribute == null && definition != null -> doesNotMatch(ATTRIBUTE_ADDED)
            attribute != null && definition == null -> doesNotMatch(ATTRIBUTE_REMOVED)
            else -> {
                // The presence of itemsPerSet must agree with the option's isShowItemsPerSet flag;
                // e.g. an order giving itemsPerSet against a same-named option that does not show
                // it finds no option.
                val selected = definition!!.options.find {
                    it.name == attribute!!.name &&
                            ((it.isShowItemsPerSet && attribute.itemsPerSet != null) ||
                                    (!it.isShowItemsPerSet && attribute.itemsPerSet == null))
                }
                if (selected != null) matches()
                else doesNotMatch(OPTION_NO_LONGER_EXISTS)
            }
        }

fun matchLaminating(attribute: SimpleOption?, definition: SimpleOptionsDefinition?): ProductMatchingStatus =
        matchSimpleOption(attribute, definition)

fun matchSimpleOption(attribute: SimpleOption?, definition: SimpleOptionsDefinition?): ProductMatchingStatus =
        when {
            attribute == null && definition == null -> matches()
            attribute == null && definition != null -> doesNotMatch(ATTRIBUTE_ADDED)
            attribute != null && definition == null -> doesNotMatch(ATTRIBUTE_REMOVED)
            else -> {
                val selected = definition!!.options.find { it.name == attribute!!.name }
                if (selected != null) matches()
                else doesNotMatch(OPTION_NO_LONGER_EXISTS)
            }
        }

/**
 * The proof requirement matches by option name only, against a ProofRequiredDefinition.
 */
fun matchProofRequired(attribute: SimpleOption?, definition: ProofRequiredDefinition?): ProductMatchingStatus =
        when {
            attribute == null && definition == null -> matches()
            attribute == null && definition != null -> doesNotMatch(ATTRIBUTE_ADDED)
            attribute != null && definition == null -> doesNotMatch(ATTRIBUTE_REMOVED)
            else -> {
                val selected = definition!!.options.find { it.name == attribute!!.name }
                if (selected != null) matches()
                else doesNotMatch(OPTION_NO_LONGER_EXISTS)
            }
        }

fun matchMaterial(attribute: Material?, definition: MaterialDefinition?): ProductMatchingStatus =
        when {
            attribute == null && definition == null -> matches()
            attribute == null && definition != null -> doesNotMatch(ATTRIBUTE_ADDED)
            attribute != null && definition == null -> doesNotMatch(ATTRIBUTE_REMOVED)
            else -> {
                // Color is compared through safe calls, so an option with no color matches only
                // when the order's colorName and colorValue are both null.
                val selected = definition!!.options.find {
                    it.name == attribute!!.name &&
                            it.color?.name == attribute.colorName &&
                            it.color?.value == attribute.colorValue
                }
                if (selected != null) matches()
                else doesNotMatch(OPTION_NO_LONGER_EXISTS)
            }
        }

/**
 * Unlike the other checks, a mismatch here reports ATTRIBUTE_MODIFIED rather than
 * OPTION_NO_LONGER_EXISTS.
 */
fun matchCustom(attribute: CustomBase?, definition: CustomDefinition?): ProductMatchingStatus =
        when {
            attribute == null && definition == null -> matches()
            attribute == null && definition != null -> doesNotMatch(ATTRIBUTE_ADDED)
            attribute != null && definition == null -> doesNotMatch(ATTRIBUTE_REMOVED)
            // Reaching this case means both sides are non-null, so the !! assertions hold; a
            // renamed definition or a changed field count fails before any field is inspected.
            attribute!!.name != definition!!.name -> doesNotMatch(ATTRIBUTE_MODIFIED)
            attribute.fields.size != definition.fields.size -> doesNotMatch(ATTRIBUTE_MODIFIED)
            else -> {
                val fieldsMatch = if (attribute.name == definition.name) {
                    // Each order field needs a definition field of the same name; when that
                    // definition lists options the value must be one of their names, and when
                    // options is null any value is accepted.
                    attribute.fields.matches(definition.fields) { field, fieldDef ->
                        val selectedOptionExists = fieldDef.options?.map { it.name }?.contains(field.value) ?: true
                        field.name == fieldDef.name && selectedOptionExists
                    }
                } else false
                if (fieldsMatch) matches()
                else doesNotMatch(ATTRIBUTE_MODIFIED)
            }
        }

/**
 * Returns whether this collection and [elements] have the same size and every item in this collection
 * has a matching item in [elements] according to [predicate]. A null [elements] matches an empty collection.
 *
 * For example, given lists list1 = ["foo", "bar"] and list2 = ["fun", "stuff"]
 *
 *   ```
 *   list1.matches(list2) { a, b -> a.length == b.length }
 *   ```
 *
 * Returns true, as each item of list1 is checked against every item of list2.
 */
private inline fun <T, E> Collection<T>.matches(elements: Collection<E>?, predicate: (T, E) -> Boolean): Boolean =
        when {
            elements == null -> isEmpty()
            // Sizes are compared first; after that each item of this collection only needs some
            // match in elements, so one element may serve several items, e.g. ["ab","cd"] against
            // ["xy","z"] by equal length passes because both items match "xy".
            size != elements.size -> false
            else -> all { outer ->
                elements.find { inner ->
                    predicate(outer, inner)
                } != null
            }
        }
