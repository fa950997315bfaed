/*
 * Result of matching an order against its product: a matches flag plus the failure reasons,
 * combined with plus, which keeps any non-match and unions both reason sets.
 */
package com.brarorex.barista.domain.order.productmatching

data class ProductMatchingStatus(val matches: Boolean = true, val nonMatchReasons: Set<NonMatchReason>? = null) {
    enum class NonMatchReason {
        PRODUCT_NO_LONGER_EXISTS, ATTRIBUTE_ADDED, ATTRIBUTE_REMOVED, ATTRIBUTE_MODIFIED, OPTION_NO_LONGER_EXISTS
    }
}

operator fun ProductMatchingStatus.plus(other: ProductMatchingStatus): ProductMatchingStatus {
    return when {
        other.matches -> copy()
        matches -> other.copy()
        else -> ProductMatchingStatus(false, nonMatchReasons!! + other.nonMatchReasons!!)
    }
}
