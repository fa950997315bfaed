package com.brarorex.barista.analytics

/**
 * Constructor parameters are positional, so adding or reordering fields breaks callers that pass
 * arguments by position. Generated equals, hashCode and copy cover every property listed here.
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
