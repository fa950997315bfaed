/*
 * One row of a room's import report: either a parsed product with its name, visibility and example
 * flag, or a file name with an error message.
 */
package com.brarorex.barista.domain.product.importer

import com.brarorex.barista.domain.product.ProductVisibility

data class ProductImportLogEntry(
        val name: String? = null,
        val filename: String,
        val productVisibility: ProductVisibility?,
        var example: Boolean?,
        val error: String?
) {
    constructor(filename: String, error: String?) : this(
            null,
            filename,
            null,
            null,
            error)

    constructor(name: String, filename: String, productVisibility: ProductVisibility, example: Boolean) : this(
            name,
            filename,
            productVisibility,
            example,
            null)
}
