/*
 * Changes a room's published flag after checking that the room exists, that it is not already
 * published and that the license room limit is not exceeded.
 */
package com.brarorex.barista.domain.room

import com.brarorex.barista.integration.PapercutService

import org.springframework.stereotype.Service

@Service
class RoomPublishService(private val roomRepository: RoomRepository,
                         private val papercutService: PapercutService) {

    @Throws(RoomNotFoundException::class,
        PublishedRoomsLimitReachedException::class,
        RoomAlreadyPublishedException::class)
    fun process(id: Long, request: RoomPublishRequest) {

        val room = roomRepository.findRoom(id) ?: throw RoomNotFoundException("room not found with id = $id")

        if (request.published && room.published) {
            throw RoomAlreadyPublishedException()
        }

        // The limit is checked only when publishing. With a license of 3 rooms and 3 already
        // published, the call throws; unpublishing never hits this check.
        if ((request.published && roomRepository.findRooms(true).size >= papercutService.license().rooms)) {
            throw PublishedRoomsLimitReachedException()
        }

        room.updatePublished(request.published)

        roomRepository.save(room)
    }
}
