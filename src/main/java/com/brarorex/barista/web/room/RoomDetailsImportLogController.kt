/*
 * Lets operators read the import log entry kept for a room. The entry is looked up by room id and
 * returned as JSON with status 200, or the answer is an empty 404 when the repository has no
 * entry.
 */
package com.brarorex.barista.web.room

import com.brarorex.barista.domain.room.RoomDetailsRepository
import org.springframework.http.ResponseEntity
import org.springframework.security.access.prepost.PreAuthorize
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping(path= arrayOf("/api/rooms/{roomId}/roomDetailsImportLog"), produces = arrayOf("application/json"))
class RoomDetailsImportLogController(private val roomDetailsRepository: RoomDetailsRepository) {


    /**
     * Method security refuses callers without the OPERATOR role before the repository is queried.
     */
    @PreAuthorize("hasRole('OPERATOR')")
    @GetMapping()
    fun log(@PathVariable roomId: Long): ResponseEntity<Any> {
        val entry = roomDetailsRepository.importLog(roomId)
        return if (entry != null) {
            ResponseEntity.ok(entry)
        } else {
            ResponseEntity.notFound().build()
        }
    }
}
