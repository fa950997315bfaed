/*
 * Gathers products in insertion order and refuses any product whose name equals an existing one,
 * ignoring case.
 */
package com.brarorex.barista.domain.product

import com.brarorex.barista.domain.product.importer.DuplicatedProductException

class RoomProducts {

    private val products = mutableListOf<Product>()

    fun add(product: Product) {
        if (products.any { it.name.toLowerCase() == product.name.toLowerCase() }) {
            throw DuplicatedProductException()
        }
        products.add(product)
    }

    fun list(): List<Product> {
        // Returns a snapshot copy, so callers cannot change the internal list.
        return products.toList()
    }

}
