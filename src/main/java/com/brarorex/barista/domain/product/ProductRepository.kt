/*
 * Spring Data JPA repository for Product entities; its queries are derived from the method names.
 */
package com.brarorex.barista.domain.product

import com.brarorex.barista.domain.product.entities.Product
import org.springframework.data.jpa.repository.JpaRepository
import org.springframework.stereotype.Repository

@Repository
interface ProductRepository : JpaRepository<Product, Long> {

    /**
     * Returns null when no product in the room has that name.
     */
    fun findByRoomIdAndName(roomId: Long, name: String): Product?

    fun findByRoomId(roomId: Long): List<Product>

    fun existsByCostEstimationScriptId(costEstimationScriptId: Long): Boolean

}
