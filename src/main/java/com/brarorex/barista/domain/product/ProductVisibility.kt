/*
 * Lists the two visibility states a product can take: draft or published.
 */
package com.brarorex.barista.domain.product

enum class ProductVisibility {
    DRAFT,
    PUBLISHED
}
