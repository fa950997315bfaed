/*
 * At startup, once Spring has built this component, imports order statuses for each room the
 * repository returns, one room after another.
 */
package com.brarorex.barista.domain.orderstatus

import com.brarorex.barista.domain.room.RoomRepository
import javax.annotation.PostConstruct
import org.springframework.stereotype.Component

@Component
class OnStartupOrderStatusImporter(private val roomRepository: RoomRepository, private val orderStatusImporter: OrderStatusImporter) {
    @PostConstruct
    fun importAll() {
        roomRepository.findRooms()
                .forEach { room -> orderStatusImporter.importFor(room) }
    }
}
