/*
 * Serves a room's details as the string the repository finds for the given room id. The method
 * carries no @PreAuthorize, so no role is checked here.
 */
package com.brarorex.barista.web.room

import com.brarorex.barista.domain.room.RoomDetailsRepository
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping("/api/rooms/{roomId}/details")
class RoomDetailsController(private val repository: RoomDetailsRepository) {

    @GetMapping()
    fun roomDetails(@PathVariable roomId: Long): String? {
        return repository.find(roomId)
    }
}
