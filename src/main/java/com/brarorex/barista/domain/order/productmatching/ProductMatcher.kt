package com.brarorex.barista.domain.order.productmatching

import com.brarorex.barista.domain.order.Order
import com.brarorex.barista.domain.product.ImportedProductRepository
import org.springframework.stereotype.Service

@Service
class ProductMatcher(private val productRepository: ImportedProductRepository) {
    operator fun invoke(order: Order): ProductMatchingStatus {
        // If no product exists for this room and name, no attribute is compared and only that
        // reason is reported.
        val product = productRepository.findOne(order.room.id, order.productName)
                ?: return doesNotMatch(ProductMatchingStatus.NonMatchReason.PRODUCT_NO_LONGER_EXISTS)

        // Identical statuses collapse in the set, which is harmless because merging unions
        // reasons. Both custom fields share one comparison.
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

        // The set is never empty, so reduce cannot throw. The order matches only if every
        // attribute does.
        return statuses.reduce { acc, matchingResult -> acc + matchingResult }
    }
}
