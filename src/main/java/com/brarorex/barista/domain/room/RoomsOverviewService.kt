/*
 * Builds the rooms overview. For each room with the given published flag, it gathers the published
 * and draft product counts and whether any of four configuration sources reported import errors.
 */
package com.brarorex.barista.domain.room

import com.brarorex.barista.domain.deliveryoption.DeliveryOptionsImporter
import com.brarorex.barista.domain.orderstatus.OrderStatusImporter
import com.brarorex.barista.domain.product.ImportedProductRepository
import com.brarorex.barista.domain.product.importer.ProductsImporter
import org.springframework.stereotype.Service

@Service
class RoomsOverviewService(
        private val roomRepository: RoomRepository,
        private val productRepository: ImportedProductRepository,
        private val productsImporter: ProductsImporter,
        private val orderStatusImporter: OrderStatusImporter,
        private val deliveryOptionsImporter: DeliveryOptionsImporter,
        private val roomDetailsRepository: RoomDetailsRepository
) {

    fun roomsOverview(published: Boolean): List<RoomOverview> {
        return roomRepository.findRooms(published)
                .map {
                    // The checks short-circuit: once one source reports errors, the later ones are
                    // not queried for that room.
                    val hasConfigurationErrors = productsImporter.hasImportErrors(it.id)
                            || orderStatusImporter.hasImportErrors(it.id)
                            || deliveryOptionsImporter.hasImportErrors(it.id)
                            || roomDetailsRepository.hasImportErrors(it.id)

                    // Each room costs two count queries on top of the error checks.
                    RoomOverview(it, productRepository.countPublished(it.id),
                            productRepository.countDrafts(it.id),
                            hasConfigurationErrors)
                }
    }
}
