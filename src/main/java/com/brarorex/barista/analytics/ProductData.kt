/*
 * Flattens a room and one of its products into an analytics record. productData reads the
 * product's attribute tree and records which attributes are present and how many options each
 * offers. Two private helpers supply per-item counts for the binding options' nested
 * sub-attributes. Room and product identifiers are replaced by CRC32 hashes keyed with the
 * organization id.
 */
package com.brarorex.barista.analytics

import com.brarorex.barista.domain.product.Product
import com.brarorex.barista.domain.room.Room
import com.google.common.hash.Hashing
import java.nio.charset.StandardCharsets

/**
 * Each Boolean is true when the matching attribute is non-null on the product. Each OptionsCount
 * is the size of that attribute's option list, or 0 when the attribute or list is absent.
 */
data class ProductData(
    val organizationId: String,
    val roomId: String,
    val roomPublished: Boolean,
    val productId: String,
    val due: Boolean,
    val copies: Boolean,
    val color: Boolean,
    val printOnBothSides: Boolean,
    val material: Boolean,
    val materialOptionsCount: Int,
    val paperStock: Boolean,
    val paperStockOptionsCount: Int,
    val proofRequired: Boolean,
    val proofRequiredOptionsCount:Int,
    val binding: Boolean,
    val bindingOptionsCount: Int,
    val bindingSubAttributesCountTotal: Int,
    val bindingSubAttributesCountMin: Int,
    val bindingSubAttributesCountMax: Int,
    val bindingSubAttributesOptionsCountTotal: Int,
    val bindingSubAttributesOptionsCountMin: Int,
    val bindingSubAttributesOptionsCountMax: Int,
    val frontCover: Boolean,
    val frontCoverOptionsCount: Int,
    val backCover: Boolean,
    val backCoverOptionsCount: Int,
    val allowPhysicalDocument: Boolean
)

fun productData(
    organizationId: String,
    room: Room,
    product: Product
): ProductData {
    val attributes = product.attributes
    /**
     * One entry per binding option. For example, options holding 2 and 3 sub-attributes give [2,
     * 3], which yields a total of 5, a min of 2 and a max of 3.
     */
    val bindingSubAttributesCount = bindingSubAttributesCount(product)
    val bindingSubAttributesOptionsCount = bindingSubAttributesOptionsCount(product)

    /**
     * Keying by organization gives equal room ids in different organizations different hashes. The
     * product hash uses the name, so same-named products in one organization share a productId.
     */
    val roomHash = Hashing.crc32().hashString("${organizationId}|${room.id}", StandardCharsets.UTF_8).toString()
    val productHash = Hashing.crc32().hashString("${organizationId}|${product.name}", StandardCharsets.UTF_8).toString()

    /**
     * minOrNull and maxOrNull return null on an empty list, so a product without binding options
     * records 0 instead of failing.
     */
    return ProductData(
        organizationId = organizationId,
        roomId = roomHash,
        roomPublished = room.published,
        productId = productHash,
        due = attributes?.due != null,
        copies = attributes?.copies != null,
        color = attributes?.color != null,
        printOnBothSides = attributes?.printOnBothSides != null,
        material = attributes?.material != null,
        materialOptionsCount = attributes?.material?.options?.size ?: 0,
        paperStock = attributes?.paperStock != null,
        paperStockOptionsCount = attributes?.paperStock?.options?.size ?: 0,
        proofRequired = attributes?.proofRequired != null,
        proofRequiredOptionsCount = attributes?.proofRequired?.options?.size ?: 0,
        binding = attributes?.binding != null,
        bindingOptionsCount = attributes?.binding?.options?.size ?: 0,
        bindingSubAttributesCountTotal = bindingSubAttributesCount.sum(),
        bindingSubAttributesCountMin = bindingSubAttributesCount.minOrNull() ?: 0,
        bindingSubAttributesCountMax = bindingSubAttributesCount.maxOrNull() ?: 0,
        bindingSubAttributesOptionsCountTotal = bindingSubAttributesOptionsCount.sum(),
        bindingSubAttributesOptionsCountMin = bindingSubAttributesOptionsCount.minOrNull() ?: 0,
        bindingSubAttributesOptionsCountMax = bindingSubAttributesOptionsCount.maxOrNull() ?: 0,
        frontCover = attributes?.frontCover != null,
        frontCoverOptionsCount = attributes?.frontCover?.options?.size ?: 0,
        backCover = attributes?.backCover != null,
        backCoverOptionsCount = attributes?.backCover?.options?.size ?: 0,
        allowPhysicalDocument = product.orderAttachments.physicalCopyEnabled
    )
}

/**
 * A null option counts as 0 sub-attributes, so the list length always equals the binding option
 * count.
 */
private fun bindingSubAttributesCount(
    product: Product
): List<Int> {
    return product.attributes?.binding?.options
        ?.map { it?.attributes?.size ?: 0 }
        ?: emptyList()
}

/**
 * Null options add no entries, while a null sub-attribute counts as 0. For example, options
 * holding sub-attributes with 2 and 4 options, and one with 1 option, give [2, 4, 1].
 */
private fun bindingSubAttributesOptionsCount(
    product: Product
): List<Int> {
    return product.attributes?.binding?.options
        ?.flatMap { it?.attributes ?: emptyList() }
        ?.map { it?.options?.size ?: 0 }
        ?: emptyList()
}
