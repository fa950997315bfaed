/*
 * Spring component that, once its dependencies are injected, imports details for every room that
 * findRooms returns into the details repository.
 */
package com.brarorex.barista.domain.room

import javax.annotation.PostConstruct
import org.springframework.stereotype.Component

@Component
class OnStartupRoomDetailsImporter(
        private val roomRepository: RoomRepository,
        private val roomDetailsRepository: RoomDetailsRepository
) {

    @PostConstruct
    fun importAll() {
        // importFor records read failures instead of throwing them, so one room's unreadable file
        // does not stop the rest.
        roomRepository.findRooms().forEach { roomDetailsRepository.importFor(it) }
    }

}
