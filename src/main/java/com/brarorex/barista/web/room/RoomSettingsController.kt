/*
 * Gives operators GET endpoints that re-run one import for a room: products, order statuses, room
 * details or delivery options. Each endpoint first resolves the room id through RoomRepository and
 * answers 404 when no room exists, so no importer is called for an unknown id. Otherwise it
 * answers 200 with an empty body after the import call returns. All four endpoints require the
 * OPERATOR role.
 */
package com.brarorex.barista.web.room

import com.brarorex.barista.domain.deliveryoption.DeliveryOptionsImporter
import com.brarorex.barista.domain.orderstatus.OrderStatusImporter
import com.brarorex.barista.domain.product.importer.ProductsImporter
import com.brarorex.barista.domain.room.RoomDetailsRepository
import com.brarorex.barista.domain.room.RoomRepository
import org.springframework.http.ResponseEntity
import org.springframework.security.access.prepost.PreAuthorize
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping(path= arrayOf("/api/rooms/{roomId}/settings"), produces = arrayOf("application/json"))
class RoomSettingsController(
        private val roomRepository: RoomRepository,
        private val orderStatusImporter: OrderStatusImporter,
        private val productsImporter: ProductsImporter,
        private val roomDetailsRepository: RoomDetailsRepository,
        private val deliveryOptionsImporter: DeliveryOptionsImporter ) {


    /**
     * An exception thrown by the importer propagates out of the method, so the 200 is sent only
     * when the import call completes.
     */
    @PreAuthorize("hasRole('OPERATOR')")
    @GetMapping("/products/reload")
    fun reloadProducts(@PathVariable roomId: Long): ResponseEntity<Any> {
        val room = roomRepository.findRoom(roomId)
        return if (room != null) {
            productsImporter.importFor(room)
            ResponseEntity.ok().build()
        } else {
            ResponseEntity.notFound().build()
        }
    }

    @PreAuthorize("hasRole('OPERATOR')")
    @GetMapping("/orderStatuses/reload")
    fun reloadOrderStatuses(@PathVariable roomId: Long): ResponseEntity<Any> {
        val room = roomRepository.findRoom(roomId)
        return if (room != null) {
            orderStatusImporter.importFor(room)
            ResponseEntity.ok().build()
        } else {
            ResponseEntity.notFound().build()
        }
    }

    @PreAuthorize("hasRole('OPERATOR')")
    @GetMapping("/roomDetails/reload")
    fun reloadRoomDetails(@PathVariable roomId: Long): ResponseEntity<Any> {
        val room = roomRepository.findRoom(roomId)
        return if (room != null) {
            // Room details are re-imported through the details repository itself rather than
            // through a separate importer.
            roomDetailsRepository.importFor(room)
            ResponseEntity.ok().build()
        } else {
            ResponseEntity.notFound().build()
        }
    }

    @PreAuthorize("hasRole('OPERATOR')")
    @GetMapping("/deliveryOptions/reload")
    fun reloadDeliveryOptions(@PathVariable roomId: Long): ResponseEntity<Any> {
        val room = roomRepository.findRoom(roomId)
        return if (room != null) {
            // This importer takes only the room's id, so here the room lookup serves only as an
            // existence check.
            deliveryOptionsImporter.importFor(room.id)
            ResponseEntity.ok().build()
        } else {
            ResponseEntity.notFound().build()
        }
    }
}
