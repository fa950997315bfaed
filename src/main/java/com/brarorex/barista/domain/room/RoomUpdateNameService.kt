/*
 * Renames an existing room inside a transaction after validating the request.
 */
package com.brarorex.barista.domain.room

import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional

@Service
class RoomUpdateNameService(
        private val roomRepository: RoomRepository
) {
    @Transactional
    @Throws(InvalidRoomException::class, RoomNotFoundException::class)
    fun updateName(id: Long, request: RoomNameUpdateRequest) {
        request.validate()

        val room = roomRepository.findRoom(id)

        // A missing id throws RoomNotFoundException and nothing is saved. Validation runs before
        // the lookup, so an invalid name fails even for an unknown id.
        if (room != null) {
            room.updateName(request.name)
            roomRepository.save(room)
        } else {
            throw RoomNotFoundException("room not found with id = $id")
        }
    }
}
