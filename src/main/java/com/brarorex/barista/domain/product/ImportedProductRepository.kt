/*
 * Keeps imported products per room id in an in-memory map that lasts as long as this repository
 * instance; save replaces a room's list, and the queries read or filter it.
 */
package com.brarorex.barista.domain.product

import org.springframework.stereotype.Repository

@Repository
class ImportedProductRepository {

    private val products: MutableMap<Long, List<Product>> = mutableMapOf()

    private val isPublished: (Product) -> Boolean =
            { it.productVisibility == ProductVisibility.PUBLISHED && !it.example }

    private val isDraft: (Product) -> Boolean =
            { it.productVisibility == ProductVisibility.DRAFT && !it.example }

    fun save(roomId: Long, roomProducts: RoomProducts) {
        save(mapOf(roomId to roomProducts))
    }

    fun save(products: Map<Long, RoomProducts>) {
        // Products that have been imported once aren't deleted later
        this.products.putAll(products.filterNot {
            // If room 5 already holds 3 products, saving an empty list for room 5 is dropped and
            // the 3 remain, while an empty list for a new room 7 is stored.
            this.products.containsKey(it.key) && it.value.list().isEmpty()
        }.map { it.key to it.value.list() })
    }

    /**
     * Null means the room was never imported, unlike an empty list.
     */
    fun find(roomId: Long): List<Product>? = products[roomId]

    fun findPublished(roomId: Long): List<Product>? = find(roomId)?.filter(isPublished)

    /**
     * Names match case-insensitively, and the first match wins.
     */
    fun findOne(roomId: Long, name: String): Product? = find(roomId)?.firstOrNull {
        it.name.toLowerCase() == name.toLowerCase()
    }

    fun countPublished(roomId: Long): Int = find(roomId)?.count(isPublished) ?: 0

    fun countDrafts(roomId: Long): Int = find(roomId)?.count(isDraft) ?: 0
}
