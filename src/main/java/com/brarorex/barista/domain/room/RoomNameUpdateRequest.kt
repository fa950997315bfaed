/*
 * Request body for renaming a room; validate rejects a blank name.
 */
package com.brarorex.barista.domain.room

data class RoomNameUpdateRequest(
    val name: String
) {
    fun validate() {
        if (name.isBlank()) throw InvalidRoomException("name is required")
    }
}
