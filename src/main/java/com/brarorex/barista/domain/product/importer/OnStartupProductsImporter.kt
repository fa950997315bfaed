/*
 * Once the Spring bean is initialised, imports the product files of every room the room repository
 * returns, one room after another.
 */
package com.brarorex.barista.domain.product.importer

import com.brarorex.barista.domain.room.RoomRepository
import javax.annotation.PostConstruct
import org.springframework.stereotype.Component

@Component
class OnStartupProductsImporter(
        private val roomRepository: RoomRepository,
        private val productsImporter: ProductsImporter) {

    @PostConstruct
    fun importAll() {
        roomRepository.findRooms().forEach { productsImporter.importFor(it) }
    }

}
